package app.resources;

import bradezo.easter.pack.R;

/** View ids. */
public class ViewIds {
    public static int contentView = R.id.content_view;
    public static int adContainerId = R.id.rotate_ad_container;
    public static int rotateViewId = R.id.rotate_view;
    public static int rotateButtonId = R.id.rotate_button;
    public static int adView = R.id.rotate_puzzle_ad;
    public static int puzzleView = R.id.rotate_puzzle_view;
    public static int hintButton = R.id.rotate_puzzle_hint;
    public static int picture = R.id.picture;
    public static int wordArea = R.id.wordArea;
    public static int answerRow = R.id.answerRow;
    public static int letterGrid = R.id.letterGrid;
    public static int pictureImage = R.id.pictureImage;
    public static int pictureLayout = R.id.pictureLayout;
    public static int middleLayout = R.id.middleLayout;
    public static int wordLayout = R.id.wordLayout;
    public static int bottomLayout = R.id.bottomLayout;
    public static int timeProgress = R.id.timeProgress;
    public static int wordText = R.id.wordText;
    public static int yesButton = R.id.yesButton;
    public static int noButton = R.id.noButton;
    public static int bannerContainer = R.id.banner_container;
    public static int gameView = R.id.game_view;
    public static int previousButton = R.id.previous_button;
    public static int nextButton = R.id.next_button;
    public static int levelButton = R.id.level_button;
    public static int languageButton = R.id.language_button;
    public static int AD_VIEW_ID = R.id.ad_view;
    public static int BOARD_VIEW_ID = R.id.board_view;
    public static int NEW_GAME_BUTTON_ID = R.id.new_game_button;
    public static int SIZE_BUTTON_ID = R.id.size_button;
    public static int UNDO_BUTTON_ID = R.id.undo_button;
    public static int HELP_BUTTON_ID = R.id.help_button;
    public static int HELP_BACK_BUTTON_ID = R.id.help_back_button;
    public static int gridView = R.id.gridView;
    public static int memoryView = R.id.memoryView;
    public static int matchView = R.id.matchView;
    public static int header = R.id.header;
    public static int colorButtons = R.id.colorButtons;
    public static int controls = R.id.controls;
    public static int boardView = R.id.board_view;
    public static int boardFrame = R.id.board_frame;
    public static int shapeView = R.id.shapeView;
    public static int colorButton = R.id.colorButton;
    public static int repeatView = R.id.repeatView;
    public static int board = R.id.board;
    public static int resetButton = R.id.resetButton;
    public static int undoButton = R.id.undoButton;
    public static int adContainer = R.id.ad_container;
}
