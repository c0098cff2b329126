/*
 * Reads one page's region file from disk, parses it as JSON, and turns each region into an
 * "x,y,url" string scaled to a target width. getStringFromFile opens the file and closes it when
 * done, leaving the line reading to convertStreamToString. ReadFile chains both, wraps the raw
 * text so Gson can map it, then scales and formats each entry.
 */
package com.garsatec.Views.CustomControls;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.garsatec.DownloadInfo.Models.Regions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionsSupport {

    public String convertStreamToString(InputStream is)
            throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            // Every line gets a trailing "\n", so non-empty input always ends with a newline and
            // an empty stream yields "".
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    public String getStringFromFile(String filePath) throws IOException {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        try {
            return convertStreamToString(fin);
        } finally {
            fin.close();
        }
    }

    public ArrayList<String> ReadFile(Context context,double width, String path, int pagina) throws JSONException, IOException {

        ArrayList<String> coordenadas = new ArrayList<String>();

        // For example, path "/sd/book" and page 3 give "/sd/book/3-regions.txt".
        String strFilePath = path + "/" + pagina+ "-regions.txt";
        String response = getStringFromFile(strFilePath);

        // The file holds a bare array, so it is wrapped so that "d" becomes an object whose "List"
        // key matches Regions.
        response = "{\"d\":{\"List\":"+response+"}}";

        JSONObject _response = new JSONObject(response);

        Gson gson = new Gson();
        Regions json = gson.fromJson(_response.getString("d"), Regions.class);

        for(int i = 0; i < json.getList().size(); i++){
            // Coordinates are scaled against a base width of 461. A width of 922 gives a factor of
            // 2, so x "100" becomes 200, and the int cast truncates any fraction.
            double factor = width / 461;

            int x = (int)(Integer.parseInt(json.getList().get(i).getX()) * factor);
            int y = (int)(Integer.parseInt(json.getList().get(i).getY()) * factor);

            String url = json.getList().get(i).getData().getUrl();
            // An empty URL is replaced by a fixed fallback address, so every entry has three
            // comma-separated parts.
            String coords = x + "," + y + "," + (url.equals("") ? "http://www.sample-publisher.example" : url);

            Log.e("COORDENADAS", coords);
            coordenadas.add(coords);
        }

        return coordenadas;
    }
}
