package app.resources;

import bradezo.easter.pack.R;

/** The item lists of the games' choice dialogs. */
public class DialogStrings {
}
