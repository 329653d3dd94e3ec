package app.resources;

import bradezo.easter.pack.R;

/** View ids. */
public class ViewIds {
    public static int contentView = R.id.content_view;
    public static int picture = R.id.picture;
    public static int wordArea = R.id.wordArea;
    public static int answerRow = R.id.answerRow;
    public static int letterGrid = R.id.letterGrid;
    public static int nextButton = R.id.nextButton;
    public static int pictureImage = R.id.pictureImage;
    public static int pictureLayout = R.id.pictureLayout;
    public static int middleLayout = R.id.middleLayout;
    public static int wordLayout = R.id.wordLayout;
    public static int bottomLayout = R.id.bottomLayout;
    public static int timeProgress = R.id.timeProgress;
    public static int wordText = R.id.wordText;
    public static int yesButton = R.id.yesButton;
    public static int noButton = R.id.noButton;
}
