/*
 * Parses a recipe detail answer in its constructor, then turns it into the flat, ordered list of
 * typed rows that the detail screen walks. Scalar keys go into public fields, and the ingredient,
 * step and link arrays go into lists of their own structs. BuildList then emits one row per item,
 * with the item's index as its value, so the rows and the lists must be read together. Any
 * exception ends the parse at that point and keeps whatever was set before it.
 */
package com.taldario.structs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One recipe detail, read from the detail/{rif} answer {"data": {...}}. "data" may be an object or
 * a JSON string holding one. list holds the rows DetailViewAdapter shows, in screen order.
 */
public class RecipeDetailStruct {
    public String rif = "";
    public String title = "";
    public String foto = "";
    public String s3_image = "";
    public String tempo_richiesto = "";
    public String num_persone = "";
    public String litri = "";

    /**
     * Servings shown in the ingredient list; the +/- buttons change it. Both stay 0 when
     * num_persone is not an integer.
     */
    public int num_persone_as_int = 0;
    /**
     * Kept alongside num_persone_as_int so that the parsed count is still known after the
     * displayed one changes.
     */
    public int num_persone_as_int_original = 0;

    public List<IngredientiStruct> ingredienti = new ArrayList<>();
    public List<PassiStruct> passi = new ArrayList<>();
    public ArrayList<RecipeDetailLinkStruct> link_to = new ArrayList<>();

    /**
     * Similar or linked recipes shown in the "other" row. Filled after the detail loads.
     */
    public ArrayList<OtherStruct> list_other = new ArrayList<>();

    public ArrayList<DetailListStruct> list = new ArrayList<>();

    /**
     * Bad JSON, or a body without "data", leaves the defaults and an empty list.
     */
    public RecipeDetailStruct(String body) {
        try {
            JSONObject response = new JSONObject(body);

            if (response.has("data")) {
                // Calling getString and then parsing the result again is what lets data be either
                // an object or a string holding one.
                JSONObject data_dt = new JSONObject(response.getString("data"));
                String altImage = "";
                String intro = "";
                String consigli = "";

                if (data_dt.has("rif_ricetta")) {
                    this.rif = data_dt.getString("rif_ricetta");
                }
                if (data_dt.has("titolo")) {
                    this.title = data_dt.getString("titolo");
                }
                if (data_dt.has("foto")) {
                    this.foto = data_dt.getString("foto");
                }
                if (data_dt.has("s3_image")) {
                    this.s3_image = data_dt.getString("s3_image");
                }
                if (data_dt.has("altImage")) {
                    altImage = data_dt.getString("altImage");
                }
                if (data_dt.has("tempo_richiesto")) {
                    this.tempo_richiesto = data_dt.getString("tempo_richiesto");
                }
                if (data_dt.has("num_persone")) {
                    this.num_persone = data_dt.getString("num_persone");
                }
                if (data_dt.has("litri")) {
                    this.litri = data_dt.getString("litri");
                }
                if (data_dt.has("intro")) {
                    intro = data_dt.getString("intro");
                }
                if (data_dt.has("consigli")) {
                    consigli = data_dt.getString("consigli");
                }

                try {
                    // trim lets " 4 " parse as 4; text such as "4-6" throws, and the exception is
                    // caught here so the rest of the parse goes on.
                    this.num_persone_as_int_original = Integer.parseInt(this.num_persone.trim());
                    this.num_persone_as_int = this.num_persone_as_int_original;
                } catch (Exception e) {
                }

                if (data_dt.has("ingredienti")) {
                    // ingredienti, descrizione and link_to are each JSON arrays, possibly stored
                    // as strings, and every element is passed on as text. A failure in any of them
                    // skips BuildList, which leaves list empty while the earlier fields are
                    // already set.
                    JSONArray jsonArray = new JSONArray(data_dt.getString("ingredienti"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        this.ingredienti.add(new IngredientiStruct(jsonArray.getString(i)));
                    }
                }
                if (data_dt.has("descrizione")) {
                    JSONArray jsonArray = new JSONArray(data_dt.getString("descrizione"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        this.passi.add(new PassiStruct(jsonArray.getString(i)));
                    }
                }
                // A list of recipe rifs; each entry is filled later from its own detail.
                if (data_dt.has("link_to")) {
                    JSONArray jsonArray = new JSONArray(data_dt.getString("link_to"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        this.link_to.add(new RecipeDetailLinkStruct(jsonArray.getString(i)));
                    }
                }

                // Runs last because the rows index into ingredienti, passi and link_to, which must
                // be complete first.
                BuildList(altImage, intro, consigli);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Row order: image, prev/next, title, note/share/play area, notifications, intro, time,
     * ingredients header and rows, steps, tips, then the linked recipes or the similar-recipes
     * row. Index rows carry the position in ingredienti, passi or link_to as their value.
     */
    private void BuildList(String altImage, String intro, String consigli) {
        // The image row value is "images/<s3_image>/<foto>"; altImage, when given, replaces the
        // whole URL prefix.
        this.list.add(new DetailListStruct("image", "images/" + this.s3_image + "/" + this.foto, altImage));
        // Whenever BuildList runs, these five rows come first. With an empty data object the list
        // is image, next, title, custom_area, push_notification, ingredienti_header, other and
        // add_spacer: eight rows.
        this.list.add(new DetailListStruct("next", ""));
        this.list.add(new DetailListStruct("title", this.title));
        this.list.add(new DetailListStruct("custom_area", ""));
        // The user's note, when there is one, is inserted right after this row.
        this.list.add(new DetailListStruct("push_notification", ""));

        // Blank or whitespace-only intro and time text add no row.
        if (!intro.trim().isEmpty()) {
            this.list.add(new DetailListStruct("intro_area", intro));
        }
        if (!this.tempo_richiesto.trim().isEmpty()) {
            this.list.add(new DetailListStruct("tempo", this.tempo_richiesto));
        }

        // The header is added even when there are no ingredients.
        this.list.add(new DetailListStruct("ingredienti_header", ""));
        for (int i = 0; i < this.ingredienti.size(); i++) {
            // An entry whose name ends with ":" is a group heading, e.g. "Per la crema:".
            if (this.ingredienti.get(i).desc.trim().endsWith(":")) {
                // Two ingredients whose desc values are "Per la crema:" and "latte" give
                // ingredienti_row_title "0" followed by ingredienti_row "1"; the value is the
                // index, not the text.
                this.list.add(new DetailListStruct("ingredienti_row_title", String.valueOf(i)));
            } else {
                this.list.add(new DetailListStruct("ingredienti_row", String.valueOf(i)));
            }
        }

        // The steps heading appears only when there is at least one step.
        if (this.passi.size() > 0) {
            this.list.add(new DetailListStruct("title_section", "Descrizione"));
        }
        for (int i = 0; i < this.passi.size(); i++) {
            this.list.add(new DetailListStruct("passi_row", String.valueOf(i)));
        }

        // Tips add two rows, a heading and the text, and only when the text is not blank.
        if (!consigli.trim().isEmpty()) {
            this.list.add(new DetailListStruct("title_section", "Consigli"));
            this.list.add(new DetailListStruct("consigli", consigli));
        }

        // DetailViewRequestData asks for similar recipes only when there are no linked ones.
        if (this.link_to.size() > 0) {
            // Each linked recipe gets one row whose value is its index in link_to; the entry's own
            // data arrives later through FillData.
            this.list.add(new DetailListStruct("title_section", "Potrebbe anche interessarti"));
            for (int i = 0; i < this.link_to.size(); i++) {
                this.list.add(new DetailListStruct("link_to", String.valueOf(i)));
            }
        } else {
            this.list.add(new DetailListStruct("other", ""));
        }

        // The spacer is always the final row.
        this.list.add(new DetailListStruct("add_spacer", ""));
    }
}
