/*
 * Fetches recipe details through _Repository from the in-process server and checks the row list
 * the struct builds for the detail screen. rows reduces each row to its type and adds the value
 * for the kinds whose value tells which item or section it is, so one string comparison checks
 * both the order and those values.
 */
package com.taldario.structs;

import static org.junit.Assert.assertEquals;

import com.taldario.recipeteller.AppHost;
import com.taldario.recipeteller.repository._Repository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The detail screen's struct, built from the replacement server's detail answer as _Repository fetches it. */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailStructTest {

    private static RecipeDetailStruct detail(String rif) throws Exception {
        AppHost.server();
        // runBlocking passes the continuation to the suspending getDetail and blocks until the
        // struct is returned.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> _Repository.INSTANCE.getDetail(rif, cont));
    }

    private static List<String> rows(RecipeDetailStruct d) {
        List<String> out = new ArrayList<>();
        for (DetailListStruct row : d.list) {
            // Rows of type *_row, *_row_title and link_to carry an index, and title_section
            // carries its heading, as the expected strings show.
            out.add(row.type.endsWith("_row") || row.type.endsWith("_row_title") || row.type.equals("link_to")
                    || row.type.equals("title_section") ? row.type + ":" + row.value : row.type);
        }
        return out;
    }

    @Test
    public void rowsFollowTheDetail() throws Exception {
        RecipeDetailStruct d = detail("lasagne-alla-bolognese");

        assertEquals("[image, next, title, custom_area, push_notification, intro_area, tempo, ingredienti_header, "
                + "ingredienti_row_title:0, ingredienti_row:1, ingredienti_row:2, ingredienti_row_title:3, "
                + "ingredienti_row:4, ingredienti_row:5, title_section:Descrizione, passi_row:0, passi_row:1, "
                + "passi_row:2, passi_row:3, passi_row:4, passi_row:5, passi_row:6, passi_row:7, "
                + "title_section:Consigli, consigli, title_section:Potrebbe anche interessarti, link_to:0, "
                + "link_to:1, add_spacer]", rows(d).toString());
        // Row 0 holds the image path and row 2 the title; ingredient 1 and link 1 are spot-checked
        // against the answer.
        assertEquals("images/r005/lasagne-alla-bolognese", d.list.get(0).value);
        assertEquals("Lasagne alla bolognese", d.list.get(2).value);
        assertEquals("500", d.ingredienti.get(1).quantita);
        assertEquals("besciamella", d.link_to.get(1).rif);
    }

    @Test
    public void servingsOrLitri() throws Exception {
        RecipeDetailStruct lasagne = detail("lasagne-alla-bolognese");
        RecipeDetailStruct besciamella = detail("besciamella");

        // A recipe measured in servings has 6 people and an empty litri, while one measured in
        // litres has litri "1" and 0 original servings.
        assertEquals(6, lasagne.num_persone_as_int);
        assertEquals(6, lasagne.num_persone_as_int_original);
        assertEquals("", lasagne.litri);
        assertEquals("1", besciamella.litri);
        assertEquals(0, besciamella.num_persone_as_int_original);
        // No linked recipes: the similar-recipes row takes their place.
        List<String> rows = rows(besciamella);
        // Only the last two rows are compared.
        assertEquals("[other, add_spacer]", rows.subList(rows.size() - 2, rows.size()).toString());
    }
}
