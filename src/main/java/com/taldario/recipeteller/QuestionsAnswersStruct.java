/*
 * Plain holder for one question, its answer and an action string.
 */
package com.taldario.recipeteller;

class QuestionsAnswersStruct {
    public String Action;
    public String Answer;
    public String Question;

    public QuestionsAnswersStruct() {
    }
}
