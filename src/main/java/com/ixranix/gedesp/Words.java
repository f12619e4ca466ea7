/*
 * Holds the same six text fields as WordObject, set once by the constructor and exposed only
 * through getters. The constructor takes synonym before ipa, which is the reverse of WordObject's
 * field order, so callers must pass the arguments in that order.
 */
package com.ixranix.gedesp;

public class Words {

    //private variables
    private String wordid;
    private String word;
    private String synonym;
    private String ipa;
    private String partofspeech;
    private String example;



    // Words constructor
    Words(String wordid, String word, String synonym, String ipa, String partofspeech, String example)
    {

        this.wordid = wordid;
        this.word = word;
        this.synonym = synonym;
        this.ipa = ipa;
        this.partofspeech = partofspeech;
        this.example = example;



    }


    public String getWordid() {
        return wordid;
    }

    public String getWord(){
        return word;
    }

    public String getSynonym(){
        return synonym;
    }

    public String getIpa(){
        return ipa;
    }

    public String getPartofspeech(){
        return partofspeech;
    }

    public String getExample(){
        return example;
    }

}
