/*
 * Mutable holder for one word entry's six text fields (id, word, IPA, synonym, part of speech,
 * example), filled through setters after construction. Each field stays null until its setter is
 * called.
 */
package com.ixranix.gedesp;

class WordObject {

    private String wordId;
    private String word;
    private String ipa;
    private String synonym;
    private String partofspeech;
    private String example;

    String getWordId() {
        return wordId;
    }

    void setWordId(String wordId) {
        this.wordId = wordId;
    }

    String getWord() {
        return word;
    }

    void setWord(String word) {
        this.word = word;
    }


    String getIpa(){return ipa;}

    void setIpa(String ipa){ this.ipa = ipa;}

    String getSynonym() {
        return synonym;
    }

    void setSynonym(String synonym) {
        this.synonym = synonym;
    }

    String getPartofspeech() {
        return partofspeech;
    }

    void setPartofspeech(String partofspeech) {
        this.partofspeech = partofspeech;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }
}
