/*
 * Reads the word list on each call and returns every two-field entry, together with the alphabet,
 * as a PuzzleSet. The reader is closed when the try block ends.
 */
package com.bradezo.gamespack.data;

import android.content.Context;

import com.bradezo.gamespack.model.PuzzleSet;
import com.bradezo.gamespack.model.WordPuzzle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import bradezo.easter.pack.R;

/**
 * Reads res/raw/words: the alphabet on the first line, then one "word;drawable name" per line.
 */
public class WordLoader {
    public static PuzzleSet load(Context context) {
        List<WordPuzzle> puzzles = new ArrayList<>();
        String alphabet = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.words), StandardCharsets.UTF_8))) {
            // The first line must exist: on an empty resource readLine returns null and trim
            // throws a NullPointerException, which the catch does not handle.
            alphabet = reader.readLine().trim();
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines with exactly two fields are kept, so a blank line, "word;" (whose
                // trailing empty field split drops) or a third field skips the line.
                String[] fields = line.split(";");
                if (fields.length == 2) puzzles.add(new WordPuzzle(fields[0].trim(), fields[1].trim()));
            }
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception, so load needs no throws
            // clause.
            throw new IllegalStateException("word list unreadable", e);
        }
        return new PuzzleSet(puzzles, alphabet);
    }
}
