/*
 * Parses a JSON response whose "data" member is read as a string and parsed again, taking the
 * title and building an image path; any exception leaves the remaining fields empty.
 */
package com.taldario.structs;

import org.json.JSONObject;

public class DetailStructNew {
    public String title = "";
    public String image = "";

    public DetailStructNew(String data) {
        try {
            JSONObject response = new JSONObject(data);

            if (response.has("data")){
                JSONObject data_dt = new JSONObject(response.getString("data"));
                if(data_dt.has("titolo")){
                    this.title = data_dt.getString("titolo");
                }
                if(data_dt.has("foto") && data_dt.has("s3_image")){
                    // Both keys are required; for example s3_image "abc" and foto "x.jpg" give
                    // "images/abc/x.jpg".
                    this.image = "images/" + data_dt.getString("s3_image") + "/" + data_dt.getString("foto");
                }
            }

        } catch (Exception e) {

        }
    }
}
