/*
 * Downloads an image over HTTP into a per-instance file on external storage, then shows it in an
 * ImageView. Constructing the object starts the AsyncTask at once. The background step writes the
 * file at path, and onPostExecute, on the main thread, decodes that same file into the view.
 * release deletes the file.
 */
package com.lorvonex.banlance.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadAndSaveImage  {
    Context mContext;
    ImageView view;
    // Each loader keeps its own file, so a later download cannot replace it before this view reads it.
    private static int loaders;
    /**
     * The counter is read and then incremented, so the first instance uses download_image0.jpg and
     * the next uses download_image1.jpg.
     */
    private final String path = Environment.getExternalStorageDirectory().toString() + "/download_image" + (loaders++) + ".jpg";

    public  LoadAndSaveImage(){

    }
    public LoadAndSaveImage(Context context, String ImageUrl, ImageView view) {
        this.view = view;
        mContext=context;
        new Load_and_save_image().execute(ImageUrl);
    }

    void release(){
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
    /**
     * Inner rather than static, so it reads path and view from the enclosing loader.
     */
    class Load_and_save_image extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            InputStream input =null;
            OutputStream output =null;
            HttpURLConnection connection=null;
            try{
                connection=(HttpURLConnection) new URL(params[0]).openConnection();
                connection.connect();
                input=connection.getInputStream();
                try{
                    File file = new File(path);
                    // Removes any file left at the same path by an earlier download before writing
                    // anew.
                    if (file.exists()) {
                        file.delete();
                    }
                    output =new FileOutputStream(path);
                    try{
                        byte byte_data[]=new byte[4096];
                        int count;
                        // Copies in 4096-byte chunks until read returns -1 at end of stream; only
                        // the first count bytes of each chunk are written.
                        while ((count=input.read(byte_data))!=-1){
                            output.write(byte_data,0,count);
                        }
                    }
                    catch (Exception i){}
                }
                catch(Exception e){}
            }
            catch (Exception i){}finally{
                // Streams are closed before the connection is disconnected. Download errors are
                // swallowed, so onPostExecute still runs.
                try{
                    if (input!=null){
                        input.close();
                    }
                    if (output!=null){
                        output.close();
                    }
                }
                catch (IOException ignored){}
                if(connection!=null)connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            // Runs whether or not the download succeeded, decoding whatever is at path.
            Drawable draw = Drawable.createFromPath(path);
            view.setImageDrawable(draw);
        }

    }

}
