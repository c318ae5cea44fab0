/*
 * Shows a bottom-anchored dialog with three linked wheels for province, city and district, built
 * from three JSON assets. initProvinceDatas parses province.json into a list, keeps city.json and
 * country.json as raw text, and fills a map from province name to that province's city list;
 * district lists are parsed on demand from the country text by city id. Moving a wheel cascades
 * downward: a province change rebuilds the city and district wheels, and a city change rebuilds
 * the districts. Each step stores the current names and ids in shared fields, which the confirm
 * button hands to the owning activity's onCityPicked.
 */
package com.lorvonex.banlance.view;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.uploadshopinfo.UploadShopActivity;
import com.lorvonex.banlance.bean.CityBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.UIUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.WheelView;
import widget.adapters.ListWheelAdapter;
import widget.OnWheelChangedListener;

/**
 * Registered as the changing listener on all three wheels, so onChanged receives every wheel's
 * movement.
 */
public class ChooseCityJsonDialog extends Dialog implements OnWheelChangedListener {

    private UploadShopActivity mContext;
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    private Button mBtnConfirm;

    /**
     * Parsed from province.json; its order matches the province wheel's rows, so wheel index i
     * reads entry i.
     */
    protected ArrayList<CityBean.Result> mProvinceDatas;
    /**
     * Keyed by province name, not id; updateCities and updateAreas look lists up through
     * mCurrentProviceName.
     */
    protected Map<String, ArrayList<CityBean.Result>> mCitisDatasMap = new HashMap<String, ArrayList<CityBean.Result>>();
    protected Map<String, ArrayList<CityBean.Result>> mDisDatasMap = new HashMap<String, ArrayList<CityBean.Result>>();
    protected String mCurrentCityCode = "";
    protected String mCurrentProviceName;
    protected String mCurrentCityName;
    protected String mCurrentDisName;
    protected String mCurrentProviceCode;
    ArrayList<CityBean.Result> cityList;
    ArrayList<CityBean.Result> disList;
    /**
     * Raw text of province.json, city.json and country.json, filled in initProvinceDatas;
     * getListCity and getListDis re-parse the city and district text on every call.
     */
    StringBuilder newstringBuilder = new StringBuilder();
    StringBuilder newstringBuilderCITY = new StringBuilder();
    StringBuilder newstringBuilderDis = new StringBuilder();

    /**
     * The activity supplies the assets read in initProvinceDatas and receives the final choice
     * through onCityPicked.
     */
    public ChooseCityJsonDialog(UploadShopActivity context) {
        super(context, R.style.PlusDialogTheme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chooose_city);
        init();
    }

    /**
     * Runs from onCreate after setContentView, so findViewById can resolve the wheels and the
     * button.
     */
    private void init() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        mViewProvince = (WheelView) findViewById(R.id.id_province);
        mViewCity = (WheelView) findViewById(R.id.id_city);
        mViewDistrict = (WheelView) findViewById(R.id.id_district);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);

        setUpListener();
        setUpData();
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first; the selection fields stay set, so
                // showSelectedResult still reports them.
                ChooseCityJsonDialog.this.dismiss();
                showSelectedResult();
            }
        });

    }

    private void setUpListener() {
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
    }

    /**
     * Data must be loaded before the province adapter is set. updateCities already ends by calling
     * updateAreas and updateDistrict, so the two calls after it repeat that work on the same
     * state.
     */
    private void setUpData() {
        initProvinceDatas();
        mViewProvince.setViewAdapter(new ListWheelAdapter<CityBean.Result>(UIUtils.getContext(), mProvinceDatas));
        mViewProvince.setVisibleItems(5);
        mViewCity.setVisibleItems(5);
        mViewDistrict.setVisibleItems(5);
        updateCities();
        updateAreas();
        updateDistrict();
    }

    /**
     * Only the levels below the moved wheel are refreshed: a district change just rereads the
     * district name.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            updateDistrict();
        }
    }

    private void updateAreas() {
        // pCurrent indexes the city list of the province chosen in updateCities.
        int pCurrent = mViewCity.getCurrentItem();
        ArrayList<CityBean.Result> cities = mCitisDatasMap.get(mCurrentProviceName);
        // Relies on mCurrentProviceName already being set by updateCities; a province missing from
        // mCitisDatasMap throws here, and one without cities leaves the city empty.
        mCurrentCityName = cities.isEmpty() ? "" : cities.get(pCurrent).name;
        // mCurrentCityCode holds the city id, which is the key used to look up districts in
        // country.json.
        mCurrentCityCode = cities.isEmpty() ? "" : cities.get(pCurrent).id;
        // Resetting the district wheel to row 0 makes updateDistrict read the first district of
        // the newly chosen city.
        mViewDistrict.setCurrentItem(0);
        updateDistrict();

    }

    private void updateDistrict() {
        int pCurrent = mViewDistrict.getCurrentItem();
        // This local list shadows the field: the field keeps the parsed list while the local copy
        // feeds the adapter.
        ArrayList<CityBean.Result> disList = new ArrayList<>();
        // An unknown city id gives "[]", so the wrapped JSON below parses into an empty list.
        String listDis = getListDis(mCurrentCityCode);
        LogUtils.i("citys---" + listDis);
        // Wraps the bare array in an object so it parses with the same CityBean shape as
        // province.json; for example "[{...}]" becomes {"result": [{...}]}.
        CityBean cityBean = GsonUtil.GsonToBean("{\n" + "  \"result\": " + listDis + "}", CityBean.class);
        this.disList=cityBean.result;
        disList.addAll(cityBean.result);
        if (disList == null)

        {
            disList.clear();
        }

        mViewDistrict.setViewAdapter(new ListWheelAdapter<CityBean.Result>(UIUtils.getContext(), disList));
        // pCurrent was read before the adapter was replaced; it must still fall inside the new
        // list or get throws. A city without districts leaves the district empty.
        mCurrentDisName=disList.isEmpty() ? "" : disList.get(pCurrent).name;
    }


    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        // The province wheel's index selects both the name, used as the city map key, and the id,
        // reported on confirm.
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas.get(pCurrent).name;
        mCurrentProviceCode = mProvinceDatas.get(pCurrent).id;
        ArrayList<CityBean.Result> areas = mCitisDatasMap.get(mCurrentProviceName);

        if (areas == null) {
            areas.clear();
        }

        mViewCity.setViewAdapter(new ListWheelAdapter<CityBean.Result>(UIUtils.getContext(), areas));
        // Row 0 is selected so updateAreas picks the first city; updateAreas already calls
        // updateDistrict, so the next line runs it a second time.
        mViewCity.setCurrentItem(0);
        updateAreas();
        updateDistrict();
    }

    /**
     * Sends province and city names and ids plus the district name; no district id is passed.
     */
    private void showSelectedResult() {
        mContext.onCityPicked(mCurrentProviceName, mCurrentCityName, mCurrentProviceCode,mCurrentCityCode,mCurrentDisName);
        LogUtils.i("mCurrentProviceCode--"+mCurrentProviceCode);
        LogUtils.i("mCurrentCityCode--"+mCurrentCityCode);

    }

    /**
     * Each asset is read line by line and joined without separators, so the JSON must not rely on
     * line breaks inside string values.
     */
    protected void initProvinceDatas() {
        AssetManager asset = mContext.getAssets();
        try {
            InputStream input = asset.open("province.json");

            // 创建一个Reader
            InputStreamReader isr = new InputStreamReader(input);
            // 创建一个BufferedReader，并指定一个缓冲区
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            // 行尾无回车换行

            while ((line = br.readLine()) != null) {
                newstringBuilder.append(line);
            }
            br.close();
            isr.close();
            input.close();

            // province.json must be an object whose "result" holds the province array.
            CityBean result = GsonUtil.GsonToBean(newstringBuilder.toString(), CityBean.class);
            mProvinceDatas = result.result;

            InputStream cityinput = asset.open("city.json");
            // 创建一个Reader
            InputStreamReader cityisr = new InputStreamReader(cityinput);
            // 创建一个BufferedReader，并指定一个缓冲区
            BufferedReader citybr = new BufferedReader(cityisr);
            String cityline = null;
            // 行尾无回车换行

            while ((cityline = citybr.readLine()) != null) {
                newstringBuilderCITY.append(cityline);
            }
            citybr.close();
            cityisr.close();
            cityinput.close();
            //获取县级json
            InputStream country = asset.open("country.json");
            // 创建一个Reader
            InputStreamReader countryisr = new InputStreamReader(country);
            // 创建一个BufferedReader，并指定一个缓冲区
            BufferedReader countrybr = new BufferedReader(countryisr);
            String countryline = null;
            // 行尾无回车换行

            while ((countryline = countrybr.readLine()) != null) {
                newstringBuilderDis.append(countryline);
            }
            countrybr.close();
            countryisr.close();
            country.close();


            // Preselects the first province and its first city so the current fields hold values
            // before any wheel moves.
            if (mProvinceDatas != null && !mProvinceDatas.isEmpty()) {
                mCurrentProviceName = mProvinceDatas.get(0).name;
                mCurrentProviceCode = mProvinceDatas.get(0).id;
                String newCityList = getListCity(mProvinceDatas.get(0).id);
                CityBean cityBean = GsonUtil.GsonToBean("{\n" + "  \"result\": " + newCityList + "}", CityBean.class);
                cityList = cityBean.result;
                if (cityList != null && !cityList.isEmpty()) {
                    mCurrentCityName = cityList.get(0).name;
                    mCurrentCityCode = cityList.get(0).id;
                }


            }
            // Builds the name-to-cities map: each province's id selects its array in city.json.
            // Two provinces with the same name would share one key, and the later list wins.
            for (int i = 0; i < mProvinceDatas.size(); i++) {
                String newCityList = getListCity(mProvinceDatas.get(i).id);
                CityBean cityBean = GsonUtil.GsonToBean("{\n" + "  \"result\": " + newCityList + "}", CityBean.class);
                cityList = cityBean.result;
                mCitisDatasMap.put(mProvinceDatas.get(i).name, cityList);
            }

        } catch (Throwable e) {
            // Any failure while reading or parsing is only printed, leaving the fields as far as
            // they were filled.
            e.printStackTrace();
        }
    }

    /**
     * city.json must be one object whose keys are province ids and whose values are city arrays. A
     * missing key returns "[]".
     */
    public String getListCity(String id) {
        String newCityList = newstringBuilderCITY.toString();
        String result = "[]";
        try {
            // The whole city text is parsed again on each call, so the loop in initProvinceDatas
            // parses it once per province.
            JSONObject jb = new JSONObject(newCityList);
            JSONArray jsonArray = jb.getJSONArray(id);
            result = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same lookup as getListCity, but over country.json keyed by city id, returning "[]" when the
     * key or parse fails.
     */
    public String getListDis(String id) {
        String newCityList = newstringBuilderDis.toString();
        String result = "[]";
        try {
            JSONObject jb = new JSONObject(newCityList);
            JSONArray jsonArray = jb.getJSONArray(id);
            result = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
