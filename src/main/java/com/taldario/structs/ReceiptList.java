/*
 * Builds list entries either from a JSON string or from a SearchResultsData object, keeping the
 * raw text fields and deriving integer forms of the time and person count. Both paths turn
 * tempo_short, or failing that the leading number of tempo_richiesto, into tempo_richiesto_as_int,
 * and force it to 60 when tempo_richiesto contains " or" or " h ". A third constructor only marks
 * an entry as native.
 */
package com.taldario.structs;

import com.taldario.recipeteller.repository_structs.SearchResultsData;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptList {
    public String nome = "", rif = "", foto = "", categoria = "", tempo_short = "", difficolta = "", num_persone = "";
    public String type = "", tempo_richiesto = "";
    /**
     * Leading number of tempo_richiesto; 0 when the text is blank or doesn't start with a number.
     */
    public int tempo_richiesto_first = 0;

    public String s3_image = "";
    public String altImage = "";

    /**
     * Numeric forms of the time and person count; each stays 0 when its source is missing or
     * doesn't parse.
     */
    public int tempo_richiesto_as_int = 0, num_persone_as_int = 0;

    public ReceiptList(String data, String type){

        try {
            JSONObject product = new JSONObject(data);
            if (product.has("nome")) {
                this.nome = product.getString("nome");
            }
            // A "titolo" key overrides "nome" because it is read second.
            if (product.has("titolo")) {
                this.nome = product.getString("titolo");
            }
            if (product.has("rif_ricetta")) {
                this.rif = product.getString("rif_ricetta");
            }
            if (product.has("foto")) {
                this.foto = product.getString("foto");
            }
            if (product.has("categoria")) {
                this.categoria = product.getString("categoria");
            }

            if (product.has("altImage")) {
                this.altImage = product.getString("altImage");
            }

            if (product.has("tempo_short")) {
                this.tempo_short = product.getString("tempo_short");
                // Parsing tempo_short first gives it priority; the leading number of
                // tempo_richiesto is used only while this value is still 0.
                try{
                    this.tempo_richiesto_as_int = Integer.parseInt(this.tempo_short);
                } catch (Exception e){

                }
            }

            if (product.has("difficolta")) {
                this.difficolta = product.getString("difficolta");
            }

            if (product.has("num_persone")) {
                this.num_persone = product.getString("num_persone");
                try{
                    this.num_persone_as_int = Integer.parseInt(this.num_persone);
                } catch (Exception e){

                }
            }

            if (product.has("tempo_richiesto")) {
                this.tempo_richiesto = product.getString("tempo_richiesto");
                // Blank text skips both parsing blocks, leaving tempo_richiesto_first at 0.
                if(!this.tempo_richiesto.trim().equals("")) {
                    try {
                        // Example: "45 minuti" splits to "45", so tempo_richiesto_first becomes
                        // 45; "1 ora" gives 1 here, then the next block sets 60 because it
                        // contains " or".
                        this.tempo_richiesto_first = Integer.parseInt(this.tempo_richiesto.split(" ")[0]);
                        if(this.tempo_richiesto_as_int == 0) {
                            this.tempo_richiesto_as_int = this.tempo_richiesto_first;
                        }

                    } catch (Exception e) {

                    }
                    try {
                        // Text containing " or" or " h " forces tempo_richiesto_as_int to 60 and
                        // tempo_short to "0", even when tempo_short had already parsed to another
                        // value.
                        if (this.tempo_richiesto.contains(" or")) {
                            this.tempo_richiesto_as_int = 60;
                            this.tempo_short = "0";
                        }
                        if (this.tempo_richiesto.contains(" h ")) {
                            this.tempo_richiesto_as_int = 60;
                            this.tempo_short = "0";
                        }
                    } catch (Exception e) {

                    }
                }
            }

            if(product.has("s3_image")) {
                this.s3_image = product.getString("s3_image");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Builds a list entry from a search result. **/
    public ReceiptList(SearchResultsData searchData){
        nome = searchData.titolo;
        rif = searchData.rif_ricetta;
        altImage = searchData.altImage;
        foto = searchData.foto;
        categoria = searchData.categoria;
        tempo_short = searchData.tempo_short;
        // Same derivation as the JSON constructor; a null tempo_short fails parseInt and leaves 0.
        try{
            this.tempo_richiesto_as_int = Integer.parseInt(this.tempo_short);
        } catch (Exception e){

        }
        difficolta = searchData.difficolta;
        s3_image = searchData.s3_image;
        tempo_richiesto = searchData.tempo_richiesto;
        if(!this.tempo_richiesto.trim().equals("")) {
            try {
                this.tempo_richiesto_first = Integer.parseInt(this.tempo_richiesto.split(" ")[0]);
                if(this.tempo_richiesto_as_int == 0) {
                    this.tempo_richiesto_as_int = this.tempo_richiesto_first;
                }

            } catch (Exception e) {

            }
            try {
                if (this.tempo_richiesto.contains(" or")) {
                    this.tempo_richiesto_as_int = 60;
                    this.tempo_short = "0";
                }
                if (this.tempo_richiesto.contains(" h ")) {
                    this.tempo_richiesto_as_int = 60;
                    this.tempo_short = "0";
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * The argument is ignored; only type is set to "native", and every other field keeps its
     * default.
     */
    public ReceiptList(Boolean native_receipt){
        type = "native";
    }
}
