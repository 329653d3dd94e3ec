/*
 * Holds one word and its drawable name, and builds the letters for the answer slots and for the
 * letter grid.
 */
package com.bradezo.gamespack.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One word to spell, and the name of the drawable that shows it. */
public class WordPuzzle {
    /** The letter grid has two rows of eight. */
    private static final int GRID_SIZE = 16;

    private final String word;
    private final String imageName;

    public WordPuzzle(String word, String imageName) {
        this.word = word;
        this.imageName = imageName;
    }

    public String getWord() {
        return word;
    }

    public String getImageName() {
        return imageName;
    }

    /** One entry per character of the word; a space is " ". */
    public String[] getLetters() {
        String[] letters = new String[word.length()];
        for (int i = 0; i < word.length(); i++) {
            letters[i] = String.valueOf(word.charAt(i));
        }
        return letters;
    }

    /**
     * The letters offered in the grid: every letter of the word, topped up with letters of the
     * alphabet to fill the grid, in random order.
     */
    public String[] getGivenLetters(String alphabet) {
        List<String> given = new ArrayList<>();
        // Spaces are left out; a repeated letter is added once for each time it occurs.
        for (String letter : getLetters()) {
            if (!letter.equals(" ")) given.add(letter);
        }
        List<String> fill = new ArrayList<>();
        for (int i = 0; i < alphabet.length(); i++) {
            fill.add(String.valueOf(alphabet.charAt(i)));
        }
        Collections.shuffle(fill);
        // For "CAT" the three word letters are followed by the first 13 letters of the shuffled
        // alphabet; a short alphabet leaves the grid under 16, and a word of 16 or more letters
        // gets no filler. Filler can repeat letters of the word.
        for (int i = 0; given.size() < GRID_SIZE && i < fill.size(); i++) {
            given.add(fill.get(i));
        }
        // The second shuffle mixes the word's letters in with the filler.
        Collections.shuffle(given);
        return given.toArray(new String[0]);
    }
}
