/*
 * Builds the picker sheet in the constructor: it inflates picker_province, configures the popup,
 * loads all three asset files as text, preselects the first province, city and district, and then
 * wires the three wheels. Each wheel change looks up the next level in the stored text by id,
 * wraps the returned array as a result object and parses it with GsonUtil into CityBean. The
 * current names and ids live in shared fields that the listeners overwrite. OK reads those fields
 * to build the string passed to OnClickOkListener.
 */
package com.lorvonex.banlance.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.bean.CityBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.pickerview.LoopListener;
import com.lorvonex.banlance.view.pickerview.LoopView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet with province, city and district wheels built from the asset files province.json,
 * city.json and country.json.
 */
public class PopProvinceHelper {
    private View view;
    private PopupWindow pop;
    /**
     * Full text of province.json, city.json and country.json in that order. The city and district
     * texts are parsed again on every lookup.
     */
    StringBuilder newstringBuilder = new StringBuilder();
    StringBuilder newstringBuilderCITY = new StringBuilder();
    StringBuilder newstringBuilderDis = new StringBuilder();
    /**
     * Must be set before OK is tapped, because the delayed callback calls it without a null check.
     */
    private OnClickOkListener onClickOkListener;

    public void setOnClickOkListener(OnClickOkListener onClickOkListener){
        this.onClickOkListener = onClickOkListener;
    }


    /**
     * initProvinceDatas must run before initView, because the wheels are given the name lists that
     * it fills.
     */
    public PopProvinceHelper(Context context){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.picker_province, null);
        pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
        initPop();
        initProvinceDatas();
        initView();
    }

    /**
     * The popup is focusable and outside-touchable with a background set, so a tap outside the
     * sheet dismisses it.
     */
    private void initPop(){
        pop.setAnimationStyle(android.R.style.Animation_InputMethod);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initView(){
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        final LoopView loopView2 = (LoopView) view.findViewById(R.id.loopView2);
        final LoopView loopView3 = (LoopView) view.findViewById(R.id.loopView3);

        final LoopView loopView1 = (LoopView) view.findViewById(R.id.loopView1);
        // Index 0 matches the first province that initProvinceDatas already made current.
        loopView1.setList(mProvinceNames);
        loopView1.setNotLoop();
        loopView1.setCurrentItem(0);

        loopView2.setList(mCityNames);
        loopView2.setNotLoop();
        loopView3.setList(mDisNames);
        loopView3.setNotLoop();
        // Changing the province reloads the city list; the city and district wheels start again at
        // their first entries.
        loopView1.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int index) {
                // mProvinceNames and mProvinceIds are parallel, so one index gives both the name
                // and the id.
                mCurrentProviceName = mProvinceNames.get(index);
                mCurrentProviceCode = mProvinceIds.get(index);
                // getListCity returns a bare array such as [{...}]. The wrapper turns it into
                // {"result": [...]} so it parses into CityBean.result.
                cityList = GsonUtil.GsonToBean("{\n"
                        + "  \"result\": " + getListCity(mCurrentProviceCode) + "}", CityBean.class).result;
                mCityNames.clear();
                mCityIds.clear();
                for (int i = 0; i <cityList.size(); i++) {
                    mCityNames.add(cityList.get(i).name);
                    mCityIds.add(cityList.get(i).id);
                }
                // A province without cities leaves an empty city name and id. updateDistrict then
                // looks up the key "", which is missing, so it gets "[]" and clears the district.
                mCurrentCityName = cityList.isEmpty() ? "" : cityList.get(0).name;
                mCurrentCityCode = cityList.isEmpty() ? "" : cityList.get(0).id;
                loopView2.setCurrentItem(0);
                updateDistrict(0);
                loopView3.setCurrentItem(0);
            }
        });
        // Choosing a city updates the current city and reloads its districts, starting from the
        // first one.
        loopView2.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int index) {
                mCurrentCityName = mCityNames.get(index);
                mCurrentCityCode = mCityIds.get(index);
                updateDistrict(0);
                loopView3.setCurrentItem(0);
            }
        });
        // Rereads the current city's districts and takes the name at the chosen index.
        loopView3.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int index) {
                updateDistrict(index);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // The popup closes first. new Handler() here is bound to the click thread's looper, so the
        // callback runs there 500 ms later.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pop.dismiss();
                new Handler().postDelayed(new Runnable() {

                    @Override

                    public void run() {
                        // The result is province name, city name, province id, city id and
                        // district name separated by spaces.
                        onClickOkListener.onClickOk(mCurrentProviceName + " " + mCurrentCityName + " " + mCurrentProviceCode + " " + mCurrentCityCode + " " + mCurrentDisName, "");
                    }

                }, 500);

            }
        });
    }

    /**
     * Places the sheet at the bottom of the window that parent belongs to, with no offset.
     */
    public void show(View parent){
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener){
        pop.setOnDismissListener(onDismissListener);
    }

    /**
     * 当前省的名称
     */
    protected String mCurrentProviceName;
    /**
     * 当前市的名称
     */
    protected String mCurrentCityName;
    /**
     * 当前市的id
     */
    protected String mCurrentCityCode = "";
    /**
     * 当前的地区
     */
    protected String mCurrentDisName;

    /**
     * Id of the current province, used as the key into the city.json text.
     */
    protected String mCurrentProviceCode;
    /**
     * 所有省
     */
    protected ArrayList<CityBean.Result> mProvinceDatas;
    /**
     * 所有省的名称
     */
    protected ArrayList<String> mProvinceNames = new ArrayList<>();
    /**
     * Parallel to mProvinceNames: the same index refers to the same province.
     */
    protected ArrayList<String> mProvinceIds = new ArrayList<>();
    /**
     * mCityIds and mCityNames are parallel and refilled together for the current province.
     */
    protected ArrayList<String> mCityIds = new ArrayList<>();
    protected ArrayList<String> mCityNames = new ArrayList<>();
    /**
     * cityList is the parsed cities of the current province, and disList the parsed districts of
     * the current city.
     */
    ArrayList<CityBean.Result> cityList;
    ArrayList<CityBean.Result> disList;

    /**
     * Names for the district wheel, refilled by updateDistrict.
     */
    protected ArrayList<String> mDisNames = new ArrayList<>();
    /**
     * key - 省 value - 市
     */
    protected Map<String, ArrayList<CityBean.Result>> mCitisDatasMap = new HashMap<>();

    /**
     * Districts of the current city. Both initial selection and wheel selection index into this
     * list.
     */
    ArrayList<CityBean.Result> mDiss = new ArrayList<>();

    /**
     * Reads from UIUtils.getContext rather than the constructor's context. readLine drops line
     * breaks, which leaves JSON text valid. Any failure is caught and printed, which can leave the
     * lists partly filled and the current fields unset.
     */
    protected void initProvinceDatas() {
        AssetManager asset = UIUtils.getContext().getAssets();
        try {
            InputStream input = asset.open("province.json");
            InputStreamReader provinceReader = new InputStreamReader(input);
            BufferedReader bufferedReader = new BufferedReader(provinceReader);
            String temp = null;
            while ((temp = bufferedReader.readLine()) != null) {
                newstringBuilder.append(temp);
            }
            bufferedReader.close();
            provinceReader.close();
            input.close();
            // province.json already has the result wrapper, so it parses directly.
            CityBean cityBean = GsonUtil.GsonToBean(newstringBuilder.toString(), CityBean.class);
            mProvinceDatas = cityBean.result;
            for (int a=0;a<mProvinceDatas.size();a++) {
            mProvinceNames.add(mProvinceDatas.get(a).name);
                mProvinceIds.add(mProvinceDatas.get(a).id);
            }

            // city.json is an object keyed by province id, and getListCity reads it that way.
            input = asset.open("city.json");
            InputStreamReader cityReader = new InputStreamReader(input);
            BufferedReader bufferedReaderCity = new BufferedReader(cityReader);
            while ((temp = bufferedReaderCity.readLine()) != null) {
                newstringBuilderCITY.append(temp);
            }
            bufferedReaderCity.close();
            cityReader.close();
            input.close();
            // country.json is keyed by city id in the same way.
            input = asset.open("country.json");
            InputStreamReader districtReader = new InputStreamReader(input);
            BufferedReader bufferedReaderDis = new BufferedReader(districtReader);
            while ((temp = bufferedReaderDis.readLine()) != null) {
                newstringBuilderDis.append(temp);
            }
            bufferedReaderDis.close();
            districtReader.close();
            input.close();
            // 对地址列表进行初始化
            if (mProvinceDatas!=null&&!mProvinceDatas.isEmpty()) {
                // The first province, its first city and that city's first district become the
                // starting selection.
                mCurrentProviceName = mProvinceDatas.get(0).name;
                mCurrentProviceCode = mProvinceDatas.get(0).id;
                 cityList = GsonUtil.GsonToBean("{\n"
                        + "  \"result\": " + getListCity(mProvinceDatas.get(0).id) + "}", CityBean.class).result;
                mCityNames.clear();
                mCityIds.clear();
                for (int i = 0; i <cityList.size(); i++) {
                    mCityNames.add(cityList.get(i).name);
                    mCityIds.add(cityList.get(i).id);
                }
                if (cityList != null && !cityList.isEmpty()) {
                    mCurrentCityName = cityList.get(0).name;
                    mCurrentCityCode = cityList.get(0).id;
                }
                // Index 0 picks the first district, or an empty name when the city has none.
                updateDistrict(0);

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

/**
 * Parses the whole district text on each call. Any JSONException, whether from a missing key, a
 * non-array value or malformed text, yields "[]".
 */
public String getListDis(String data) {
    // Reads country.json, keyed by city id; a missing key returns "[]".
    String json = newstringBuilderDis.toString();
    JSONObject object =null;
    String s="[]";
    try {
        object = new JSONObject(json);
        s=object.getJSONArray(data).toString();
    } catch (JSONException e) {
        e.printStackTrace();
    }
    return s;
}

/**
 * Reloads the current city's districts and picks the one at index; a city without districts
 * leaves the district empty.
 */
private void updateDistrict(int index){
    // Both lists are cleared before refilling so they stay parallel.
    mDiss.clear();
    mDisNames.clear();
    String s = getListDis(mCurrentCityCode);
    LogUtils.i("citys---" + s);

    // Same wrapping as for cities: a bare array becomes {"result": [...]} for CityBean.
    CityBean citybean = GsonUtil.GsonToBean("{\n"
            + "  \"result\": " + s + "}", CityBean.class);
    disList = citybean.result;
    mDiss.addAll(citybean.result);
    for (int i = 0; i <mDiss.size(); i++) {
        mDisNames.add(mDiss.get(i).name);

    }
    if (mDiss == null) {
        mDiss.clear();
    }
    // index must be below the district count. For example, with 3 districts index 2 picks the
    // third, while index 3 throws IndexOutOfBoundsException.
    mCurrentDisName = mDiss.isEmpty() ? "" : mDiss.get(index).name;
}
/**
 * Returns the city array for a province id as JSON text, or "[]" when the key is missing.
 */
public String getListCity(String data) {
    // Same lookup as getListDis, but against the city text, keyed by province id.
    String json = newstringBuilderCITY.toString();
    JSONObject object =null;
    String s="[]";
    try {
        object = new JSONObject(json);
        s=object.getJSONArray(data).toString();
    } catch (JSONException e) {
        e.printStackTrace();
    }
    return s;
}





    /**
     * district receives the space-joined selection string. This class always passes "" as
     * firmName.
     */
    public interface OnClickOkListener{
        void onClickOk(String district,String firmName);
    }
}
