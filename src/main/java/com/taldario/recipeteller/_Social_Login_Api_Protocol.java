/*
 * Declares three no-argument void callbacks for implementers to supply.
 */
package com.taldario.recipeteller;

public interface _Social_Login_Api_Protocol {
    void social_loading_show();
    void social_loading_hide();

    void loading_done();
}
