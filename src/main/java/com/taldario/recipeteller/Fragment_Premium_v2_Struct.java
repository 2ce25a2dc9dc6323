/*
 * Plain data holder for premium-screen content: a top image, description items and title, plan
 * options, a not-interested title, and question-answer pairs.
 */
package com.taldario.recipeteller;

import java.util.ArrayList;

public class Fragment_Premium_v2_Struct {
    public String topImage;
    public ArrayList<DescriptionItemsStruct> DescriptionItems;
    public String descriptionTitle;
    public ArrayList<PlansOptionsStruct> PlansOptions;
    public String descriptionTitleNotInterested;
    public ArrayList<QuestionsAnswersStruct> QuestionsAnswers;
}
