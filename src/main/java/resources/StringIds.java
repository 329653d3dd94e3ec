package resources;

import bradezo.easter.pack.R;

/** String ids. */
public class StringIds {
}
