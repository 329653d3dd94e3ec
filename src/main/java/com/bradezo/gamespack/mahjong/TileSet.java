/*
 * Holds the Mahjong level layouts as strings and reports a chosen layout's layer count, grid size
 * in half-tile cells and which cells anchor a tile. The constructor validates the level index and
 * measures the grid, and hasTile reads the strings directly, so MahjongMain can build its board
 * array from getLayers, getRows and getColumns and fill it where hasTile is true.
 */
package com.bradezo.gamespack.mahjong;

import android.content.Context;

/**
 * The level layouts and the board geometry of one of them. A layout is a list of layers, bottom
 * first; a layer is a list of rows of half-tile cells, and 'X' marks the top-left cell of a tile,
 * which covers that cell and the ones to its right, below and diagonally below. Every layout holds
 * GameUtils.tileTypeCount * 4 tiles, the number MahjongMain deals.
 */
public class TileSet
{
    /**
     * Each layout's counts add up to 36, which is tileTypeCount 9 times 4; a layout with another
     * count would not match the deal.
     */
    public static String[][][] layouts =
    {
        // pyramid: 24 + 8 + 4
        {
            { "X.X.X.X.X.X", "", "X.X.X.X.X.X", "", "X.X.X.X.X.X", "", "X.X.X.X.X.X" },
            { "", "", "..X.X.X.X", "", "..X.X.X.X" },
            { "", "", "", "..X.X.X.X" },
        },
        // diamond: 28 + 8
        {
            { "....X.X.X.X", "", "..X.X.X.X.X.X", "", "X.X.X.X.X.X.X.X", "", "..X.X.X.X.X.X", "",
                "....X.X.X.X" },
            { "", "", "", "....X.X.X.X", "", "....X.X.X.X" },
        },
        // tower: 20 + 12 + 4
        {
            { "X.X.X.X.X", "", "X.X.X.X.X", "", "X.X.X.X.X", "", "X.X.X.X.X" },
            { "", ".X.X.X.X", "", ".X.X.X.X", "", ".X.X.X.X" },
            { "", "", "...X.X", "", "...X.X" },
        },
    };

    public static class LayoutException extends Exception
    {
        LayoutException(String message)
        {
            super(message);
        }
    }

    private final String[][] layers;
    private int rows;
    private int columns;

    public TileSet(Context owner, int levelIndex) throws LayoutException
    {
        if (levelIndex < 0 || levelIndex >= layouts.length)
        {
            // Checked first, so no array index error can come from a bad level.
            throw new LayoutException("no layout " + levelIndex);
        }

        layers = layouts[levelIndex];

        // A tile anchored in the last row or column covers one more half cell.
        for (String[] layer : layers)
        {
            // For the pyramid's first layer, 7 lines give 8 rows, and "X.X.X.X.X.X", 11
            // characters, gives 12 columns.
            rows = Math.max(rows, layer.length + 1);

            for (String line : layer)
            {
                columns = Math.max(columns, line.length() + 1);
            }
        }
    }

    public int getLayers()
    {
        return layers.length;
    }

    public int getRows()
    {
        return rows;
    }

    public int getColumns()
    {
        return columns;
    }

    public boolean hasTile(int layer, int row, int col)
    {
        // Rows and lines may be shorter than the grid or empty; any cell past their end has no
        // tile.
        return row < layers[layer].length && col < layers[layer][row].length()
            && layers[layer][row].charAt(col) == 'X';
    }

    /**
     * In tile spacings: each layer above the first is drawn one spacing higher and further right,
     * and a tile's edge takes one spacing below and to the left of its face.
     */
    public int getMarginX()
    {
        // Equal to the layer count: the pyramid has 3 layers, so 3 spacings on each axis.
        return layers.length;
    }

    public int getMarginY()
    {
        return layers.length;
    }
}
