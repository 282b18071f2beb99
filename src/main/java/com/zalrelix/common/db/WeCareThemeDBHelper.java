/*
 * Stores and restores visual themes in the wecaretheme table, one row per integer themeid, where
 * each column holds an Android resource id or a text size. findWeCareTheme is the shared lookup.
 * readWeCareTheme maps its first row onto a WeCareThemeDB, and updateWeCareTheme uses it to choose
 * between updating an existing row and inserting a new one. generateWeCareThemes seeds five
 * themes, ids 0 to 4, by filling one reused WeCareThemeDB and passing it to updateWeCareTheme
 * after each set of changes. Every method uses the inherited database field directly, so that
 * field has to be ready before any of them is called.
 */
package com.zalrelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrelix.R;

/**
 * Adds no fields of its own; all queries and writes go through the database field from
 * _WeCareDBHelper.
 */
public class WeCareThemeDBHelper extends _WeCareDBHelper {

    public WeCareThemeDBHelper(Context context) {
   		super(context);
   	}

    /**
     * Returns an open cursor over every row whose themeid matches. The caller owns it and must
     * close it, as both callers here do right after moveToFirst.
     */
    public Cursor findWeCareTheme(int _themeid) {

        // The id is bound through the ? placeholder rather than concatenated, so rawQuery receives
        // it as a string argument; for example, 2 is passed as "2".
        String selectQuery = "SELECT * FROM wecaretheme WHERE themeid= ?";

        String[] data = {String.valueOf(_themeid)};
        Cursor cursor = database.rawQuery(selectQuery, data);

        return cursor;
    }

    /**
     * Returns a filled WeCareThemeDB for the first matching row, or null when no row has that
     * themeid. If several rows share the id, only the first is read.
     */
    public WeCareThemeDB readWeCareTheme(int _themeid) {

        WeCareThemeDB aTheme = null;

        Cursor cursor = findWeCareTheme(_themeid);
        if (cursor.moveToFirst()) {

            aTheme = new WeCareThemeDB();

            // Each column is looked up by name, so the reads do not depend on column order in the
            // table. Every value is read as an int because the columns hold resource ids or text
            // sizes.
            int aId = cursor.getInt(cursor.getColumnIndex("_id"));
            int atThemeId = cursor.getInt(cursor.getColumnIndex("themeid"));

            int aBackground = cursor.getInt(cursor.getColumnIndex("background"));
            int aActionBarBackground = cursor.getInt(cursor.getColumnIndex("actionbarbackground"));
            int aMenuFrameBackground = cursor.getInt(cursor.getColumnIndex("menuframebackground"));
            int aChartBackground = cursor.getInt(cursor.getColumnIndex("chartbackground"));

            int aMenuItemTextSizeNormal = cursor.getInt(cursor.getColumnIndex("menuitemtextsizenormal"));
            int aMenuItemTextSizeHighlighted = cursor.getInt(cursor.getColumnIndex("menuitemtextsizehighlighted"));

            int aMenuItemBackgroundNormal = cursor.getInt(cursor.getColumnIndex("menuitembackgroundnormal"));
            int aMenuItemBackgroundHighlighted = cursor.getInt(cursor.getColumnIndex("menuitembackgroundhighlighted"));
            int aTextColorNormal = cursor.getInt(cursor.getColumnIndex("textcolornormal"));
            int aTextColorHighlight = cursor.getInt(cursor.getColumnIndex("textcolorhighlight"));
            int aTextColorDisabled = cursor.getInt(cursor.getColumnIndex("textcolordisabled"));

            int atSelector = cursor.getInt(cursor.getColumnIndex("selector"));
            int atSelectorBorder = cursor.getInt(cursor.getColumnIndex("selectorborder"));
            int atSelectorRound = cursor.getInt(cursor.getColumnIndex("selectorround"));
            
            int aHighlight = cursor.getInt(cursor.getColumnIndex("highlight"));

            // The data-area fields get no value here, so a theme loaded from the table carries
            // only the columns read above.
            aTheme._id = aId;
            aTheme.themeid = atThemeId;
            aTheme.mBackground = aBackground;

            // The column menuitembackgroundhighlighted feeds mBackgroundHighlight, and
            // updateWeCareTheme writes the same pairing, so a rename must change both methods
            // together.
            aTheme.mBackgroundHighlight = aMenuItemBackgroundHighlighted;
            aTheme.mActionbarBackground = aActionBarBackground;
            aTheme.mMenuFrameBackground = aMenuFrameBackground;
            aTheme.mChartBackground = aChartBackground;

            aTheme.mMenuItemTextSizeNormal = aMenuItemTextSizeNormal;
            aTheme.mMenuItemTextSizeHighlighted = aMenuItemTextSizeHighlighted;
            aTheme.mMenuItemBackgroundNormal = aMenuItemBackgroundNormal;

            aTheme.mTextColorNormal = aTextColorNormal;
            aTheme.mTextColorHighlight = aTextColorHighlight;
            aTheme.mTextColorDisabled = aTextColorDisabled;

            aTheme.mSelector = atSelector;
            aTheme.mSelectorBorder = atSelectorBorder;
            aTheme.mSelectorRound = atSelectorRound;

            aTheme.mHighlight = aHighlight;

            // The cursor is closed in each branch before returning, which releases it whether or
            // not a row was found.
            if (!cursor.isClosed()) {
                cursor.close();
            }

        } else {

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return aTheme;
    }

    /**
     * Upserts one theme keyed by themeid. The values are gathered first, then an existence check
     * picks update or insert. _id is not put into the values, so on insert the table supplies it.
     */
    public void updateWeCareTheme(WeCareThemeDB atTheme) {

        ContentValues values = new ContentValues();

        // themeid is written in both branches; in the update branch it equals the where argument,
        // so the row keeps its key.
        values.put("themeid", atTheme.themeid);
        values.put("background", atTheme.mBackground);

        values.put("menuitembackgroundhighlighted", atTheme.mBackgroundHighlight);
        values.put("actionbarbackground", atTheme.mActionbarBackground);
        values.put("menuframebackground", atTheme.mMenuFrameBackground);
        values.put("chartbackground", atTheme.mChartBackground);

        values.put("menuitemtextsizenormal", atTheme.mMenuItemTextSizeNormal);
        values.put("menuitemtextsizehighlighted", atTheme.mMenuItemTextSizeHighlighted);
        values.put("menuitembackgroundnormal", atTheme.mMenuItemBackgroundNormal);

        values.put("textcolornormal", atTheme.mTextColorNormal);
        values.put("textcolorhighlight", atTheme.mTextColorHighlight);
        values.put("textcolordisabled", atTheme.mTextColorDisabled);

        values.put("selector", atTheme.mSelector);
        values.put("selectorborder", atTheme.mSelectorBorder);
        values.put("selectorround", atTheme.mSelectorRound);

        values.put("highlight", atTheme.mHighlight);

        // This lookup only decides the branch; the write itself is a separate statement that
        // follows.
        Cursor cursor = findWeCareTheme(atTheme.themeid);

        if (cursor.moveToFirst()) {

            // The lookup cursor is closed before the write so it is not held open while the row
            // changes. The update then matches every row with this themeid and replaces all listed
            // columns.
            if (!cursor.isClosed()) {
                cursor.close();
            }

            // Updating info to db
            database  .updateWithOnConflict("wecaretheme", values, "themeid=?",
                    new String[] {String.valueOf(atTheme.themeid)}, SQLiteDatabase.CONFLICT_REPLACE);

        } else {

            if (!cursor.isClosed()) {
                cursor.close();
            }

            // No row has this themeid yet, so a new one is added. The row id that insert returns,
            // or -1 on failure, is not used here.
            database.insert("wecaretheme", null, values);
        }
    }

    /**
     * Writes the five built-in themes with ids 0 to 4. Calling it again updates those same rows
     * instead of adding duplicates, because each call goes through updateWeCareTheme's existence
     * check.
     */
    public void generateWeCareThemes() {


        // One object is reused for all five themes. This works because updateWeCareTheme copies
        // each field into ContentValues before the next block overwrites it, and every block sets
        // every stored field, so no value carries over from the previous theme.
        WeCareThemeDB aWeCareTheme = new WeCareThemeDB();

        aWeCareTheme.themeid = 0;

        aWeCareTheme.mBackground =  R.drawable.wecare_theme_red;
        aWeCareTheme.mBackgroundHighlight = R.color.transparent_red;
        aWeCareTheme.mActionbarBackground = R.color.darkred;
        aWeCareTheme.mMenuFrameBackground = R.drawable.menu_frame_bg_red;
        aWeCareTheme.mChartBackground = R.color.white;

        // Text sizes are plain numbers, not resource ids; all five themes use 16 for both the
        // normal and the highlighted size.
        aWeCareTheme.mMenuItemTextSizeNormal = 16;
        aWeCareTheme.mMenuItemTextSizeHighlighted = 16;
        aWeCareTheme.mMenuItemBackgroundNormal = R.color.transparent;

        aWeCareTheme.mTextColorNormal = R.color.lightgrey;
        aWeCareTheme.mTextColorHighlight = R.color.white;
        aWeCareTheme.mTextColorDisabled = R.color.grey;

        aWeCareTheme.mHighlight = R.drawable.item_highlighted_transparent_lightgrey;

        aWeCareTheme.mSelector = R.drawable.selector_linearlayout_noround_transparent_transparent_lightgrey;
        aWeCareTheme.mSelectorRound = R.drawable.selector_linearlayout_round_transparent_lightgrey_b;
        aWeCareTheme.mSelectorBorder = R.drawable.selector_linearlayout_noround_white_gainsboro_b;

        // The data-area fields are set on the object, but updateWeCareTheme does not store them,
        // so they never reach the table.
        aWeCareTheme.mDataAreaBackground = R.color.white;
        aWeCareTheme.mDataAreaTextColorNormal = R.color.black;

        aWeCareTheme.mDataAreaSelector = R.drawable.selector_linearlayout_noround_transparent_gainsboro;
        aWeCareTheme.mDataAreaTextSelectorRound = R.drawable.selector_linearlayout_round_white_gainsboro_b;
        aWeCareTheme.mDataAreaSelectorBorder = R.drawable.selector_linearlayout_noround_white_gainsboro_b;

        updateWeCareTheme(aWeCareTheme);

        // Theme 1 uses colour resources where theme 0 used drawables, and it stores a drawable in
        // mBackgroundHighlight where theme 0 stored a colour. That column can therefore hold
        // either kind of resource id, and whatever reads it back has to accept both.
        aWeCareTheme.themeid = 1;

        aWeCareTheme.mBackground = R.color.darkcyan;
        aWeCareTheme.mBackgroundHighlight = R.drawable.item_highlighted_transparent_lightgrey;
        aWeCareTheme.mActionbarBackground = R.color.darkcyan;
        aWeCareTheme.mMenuFrameBackground = R.color.darkcyan;
        aWeCareTheme.mChartBackground = R.color.white;

        aWeCareTheme.mMenuItemTextSizeNormal = 16;
        aWeCareTheme.mMenuItemTextSizeHighlighted = 16;
        aWeCareTheme.mMenuItemBackgroundNormal = R.color.transparent;

        aWeCareTheme.mTextColorNormal = R.color.white;
        aWeCareTheme.mTextColorHighlight = R.color.white;
        aWeCareTheme.mTextColorDisabled = R.color.gainsboro;

        aWeCareTheme.mHighlight = R.drawable.item_highlighted_transparent_lightgrey;

        aWeCareTheme.mSelector = R.drawable.selector_linearlayout_noround_transparent_transparent_lightgrey;
        aWeCareTheme.mSelectorRound = R.drawable.selector_linearlayout_round_transparent_lightgrey_b;
        aWeCareTheme.mSelectorBorder = R.drawable.selector_linearlayout_noround_white_gainsboro_b;

        aWeCareTheme.mDataAreaBackground = R.color.white;
        aWeCareTheme.mDataAreaTextColorNormal = R.color.black;

        aWeCareTheme.mDataAreaSelector = R.drawable.selector_linearlayout_noround_transparent_gainsboro;
        aWeCareTheme.mDataAreaTextSelectorRound = R.drawable.selector_linearlayout_round_white_gainsboro_b;
        aWeCareTheme.mDataAreaSelectorBorder = R.drawable.selector_linearlayout_noround_white_gainsboro_b;

        updateWeCareTheme(aWeCareTheme);

        // Theme 2 follows the layout of theme 0, with blue drawables and colours in place of the
        // red ones.
        aWeCareTheme.themeid = 2;

        aWeCareTheme.mBackground = R.drawable.wecare_theme_blue;
        aWeCareTheme.mBackgroundHighlight = R.color.transparent_blue;
        aWeCareTheme.mActionbarBackground = R.color.blue1;
        aWeCareTheme.mMenuFrameBackground = R.drawable.menu_frame_bg_blue;

        aWeCareTheme.mChartBackground = R.color.white;

        aWeCareTheme.mMenuItemTextSizeNormal = 16;
        aWeCareTheme.mMenuItemTextSizeHighlighted = 16;
        aWeCareTheme.mMenuItemBackgroundNormal = R.color.transparent;

        aWeCareTheme.mTextColorNormal = R.color.lightgrey;
        aWeCareTheme.mTextColorHighlight = R.color.white;
        aWeCareTheme.mTextColorDisabled = R.color.grey;

        aWeCareTheme.mHighlight = R.drawable.item_highlighted_transparent_lightgrey;

        aWeCareTheme.mSelector = R.drawable.selector_linearlayout_noround_transparent_transparent_lightgrey;
        aWeCareTheme.mSelectorRound = R.drawable.selector_linearlayout_round_transparent_lightgrey_b;
        aWeCareTheme.mSelectorBorder = R.drawable.selector_linearlayout_noround_white_gainsboro_b;

        aWeCareTheme.mDataAreaBackground = R.color.white;
        aWeCareTheme.mDataAreaTextColorNormal = R.color.black;

        aWeCareTheme.mDataAreaSelector = R.drawable.selector_linearlayout_noround_transparent_gainsboro;
        aWeCareTheme.mDataAreaTextSelectorRound = R.drawable.selector_linearlayout_round_white_gainsboro_b;
        aWeCareTheme.mDataAreaSelectorBorder = R.drawable.selector_linearlayout_noround_white_gainsboro_b;

        updateWeCareTheme(aWeCareTheme);

        // Theme 3 uses deepdark for the background, action bar, menu frame and also the menu item
        // background, where earlier themes used transparent.
        aWeCareTheme.themeid = 3;

        aWeCareTheme.mBackground = R.color.deepdark;
        aWeCareTheme.mBackgroundHighlight = R.color.transparent_lightgrey;
        aWeCareTheme.mActionbarBackground = R.color.deepdark;
        aWeCareTheme.mMenuFrameBackground = R.color.deepdark;
        aWeCareTheme.mChartBackground = R.color.white;

        aWeCareTheme.mMenuItemTextSizeNormal = 16;
        aWeCareTheme.mMenuItemTextSizeHighlighted = 16;
        aWeCareTheme.mMenuItemBackgroundNormal = R.color.deepdark;

        aWeCareTheme.mTextColorNormal = R.color.lightgrey;
        aWeCareTheme.mTextColorHighlight = R.color.white;
        aWeCareTheme.mTextColorDisabled = R.color.grey;

        aWeCareTheme.mHighlight = R.drawable.item_highlighted_transparent_lightgrey;

        aWeCareTheme.mSelector = R.drawable.selector_linearlayout_noround_transparent_transparent_lightgrey;
        aWeCareTheme.mSelectorRound = R.drawable.selector_linearlayout_round_transparent_lightgrey_b;
        aWeCareTheme.mSelectorBorder = R.drawable.selector_linearlayout_noround_white_gainsboro_b;

        aWeCareTheme.mDataAreaBackground = R.color.white;
        aWeCareTheme.mDataAreaTextColorNormal = R.color.black;

        aWeCareTheme.mDataAreaSelector = R.drawable.selector_linearlayout_noround_transparent_gainsboro;
        aWeCareTheme.mDataAreaTextSelectorRound = R.drawable.selector_linearlayout_round_white_gainsboro_b;
        aWeCareTheme.mDataAreaSelectorBorder = R.drawable.selector_linearlayout_noround_white_gainsboro_b;

        updateWeCareTheme(aWeCareTheme);

        // Theme 4 is the only light theme. It uses black text and the gainsboro highlight and
        // selectors, which the data-area fields already use in every theme.
        aWeCareTheme.themeid = 4;

        aWeCareTheme.mBackground = R.color.lightgrey;
        aWeCareTheme.mBackgroundHighlight = R.color.transparent_lightgrey;
        aWeCareTheme.mActionbarBackground = R.color.lightgrey;
        aWeCareTheme.mMenuFrameBackground = R.color.lightgrey;
        aWeCareTheme.mChartBackground = R.color.white;

        aWeCareTheme.mMenuItemTextSizeNormal = 16;
        aWeCareTheme.mMenuItemTextSizeHighlighted = 16;
        aWeCareTheme.mMenuItemBackgroundNormal = R.color.lightgrey;
        aWeCareTheme.mHighlight = R.drawable.item_highlighted_gainsboro;
        aWeCareTheme.mTextColorNormal = R.color.black;
        aWeCareTheme.mTextColorHighlight = R.color.black;
        aWeCareTheme.mTextColorDisabled = R.color.grey;

        aWeCareTheme.mSelector = R.drawable.selector_linearlayout_noround_transparent_gainsboro;
        aWeCareTheme.mSelectorRound = R.drawable.selector_linearlayout_round_white_gainsboro_b;
        aWeCareTheme.mSelectorBorder = R.drawable.selector_linearlayout_noround_white_gainsboro_b;

        aWeCareTheme.mDataAreaBackground = R.color.white;
        aWeCareTheme.mDataAreaTextColorNormal = R.color.black;

        aWeCareTheme.mDataAreaSelector = R.drawable.selector_linearlayout_noround_transparent_gainsboro;
        aWeCareTheme.mDataAreaTextSelectorRound = R.drawable.selector_linearlayout_round_white_gainsboro_b;
        aWeCareTheme.mDataAreaSelectorBorder = R.drawable.selector_linearlayout_noround_white_gainsboro_b;

        // After this last upsert the table holds rows 0 to 4. Rows with any other themeid are not
        // touched by this method.
        updateWeCareTheme(aWeCareTheme);


    }
}
