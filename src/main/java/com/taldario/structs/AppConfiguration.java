/*
 * Holds app-wide settings as public fields with defaults (empty strings, false, zero, 6.0) for
 * other code to overwrite, plus a map of category labels.
 */
package com.taldario.structs;

import java.util.HashMap;

public class AppConfiguration {
    public String image_server = "";
    public HashMap<String, String> whats_new = new HashMap<>();
    public Boolean enable_vote_plugin = false;
    public Integer im_cache_seconds = 0;
    public String bg_image = "";
    public Double mp3_in_block = 6.0;

    public String AppConfigurationdata = "";

    public HashMap<String, String> cat_names = new HashMap<>();

    /**
     * Seeds cat_names with nine keys, each mapped to its Italian label; for example "all" maps to
     * "Tutte", and the "pane e pizze" key contains spaces.
     */
    public AppConfiguration(){
        cat_names.put("all", "Tutte");
        cat_names.put("antipasti", "Antipasti");
        cat_names.put("primi", "Primi");
        cat_names.put("secondi", "Secondi");
        cat_names.put("dolci", "Dolci");
        cat_names.put("pane e pizze", "Pane, pizze e torte salate");
        cat_names.put("contorni", "Contorni");
        cat_names.put("vegan", "Vegan");
        cat_names.put("salse", "Salse");
    }
}
