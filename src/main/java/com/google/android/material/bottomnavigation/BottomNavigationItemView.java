/*
 * A single cell of a bottom navigation bar: an icon plus a small and a large label, scaled, moved
 * and hidden according to a label visibility mode, a shifting flag and whether the cell is
 * selected. a(ak) copies the bound item's title, icon, enabled state, visibility, id and
 * description onto the view, then lays it out for the item's checked state. setLabelVisibilityMode
 * and setShifting re-run that layout only when their value changes and an item is bound. The
 * checked state also reaches drawables through onCreateDrawableState.
 */
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.PointerIcon;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ak;
import unnamed.aq;
import unnamed.cc;
import unnamed.em;
import unnamed.fx;
import unnamed.fz;
import unnamed.ne;

public class BottomNavigationItemView extends FrameLayout implements aq.a {
    /**
     * Merged into the drawable state while the bound item is checkable and checked.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    public ak itemData;
    public ColorStateList iconTintList;
    /**
     * Small label size minus large label size in pixels, added to the icon's top margin when the
     * large label is shown.
     */
    private float textSizeDifference;
    /**
     * Factor that scales the small label up to the large label's size.
     */
    private float smallLabelScale;
    /**
     * Factor that scales the large label down to the small label's size.
     */
    private float largeLabelScale;
    private int labelVisibilityMode;
    private boolean isShifting;
    public int itemPosition = -1;
    private final int defaultMarginTop;
    public ImageView icon;
    public final TextView smallLabel;
    public final TextView largeLabel;

    public BottomNavigationItemView(Context context) {
        this(context, null);
    }

    public BottomNavigationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationItemView(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = getResources();
        // Inflating with attachToRoot true adds the children to this view, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(ne.h.a, this, true);
        setBackgroundResource(ne.e.a);

        defaultMarginTop = res.getDimensionPixelSize(ne.d.a);
        icon = (ImageView) findViewById(ne.f.c);
        smallLabel = (TextView) findViewById(ne.f.g);
        largeLabel = (TextView) findViewById(ne.f.d);

        fz.a(smallLabel, 2);
        fz.a(largeLabel, 2);

        setFocusable(true);
        // The scale factors come from the label sizes as inflated; call this again if those sizes
        // change.
        calculateTextScaleFactors(smallLabel.getTextSize(), largeLabel.getTextSize());
    }

    // Returns the menu item bound to this view.
    @Override
    public final ak a() {
        return itemData;
    }

    /**
     * For example, small 12 px and large 14 px give textSizeDifference -2, smallLabelScale 14/12 ≈
     * 1.17 and largeLabelScale 12/14 ≈ 0.86. These are float divisions, so a zero size gives an
     * infinite scale rather than an exception.
     */
    public final void calculateTextScaleFactors(float smallLabelSize, float largeLabelSize) {
        textSizeDifference = smallLabelSize - largeLabelSize;
        smallLabelScale = largeLabelSize * 1f / smallLabelSize;
        largeLabelScale = smallLabelSize * 1f / largeLabelSize;
    }

    public final void setLabelVisibilityMode(int mode) {
        // The layout is skipped while no item is bound; a later bind lays out with the stored
        // mode.
        if (labelVisibilityMode != mode) {
            labelVisibilityMode = mode;
            if (itemData != null) {
                updateLayoutForState(itemData.isChecked());
            }
        }
    }

    // Binds the given menu item to this view.
    @Override
    public final void a(ak itemData) {
        // Stored first because refreshDrawableState leads to onCreateDrawableState, which reads
        // itemData for the checked state.
        this.itemData = itemData;
        itemData.isCheckable();
        refreshDrawableState();
        updateLayoutForState(itemData.isChecked());
        setEnabled(itemData.isEnabled());
        setIcon(itemData.getIcon());
        CharSequence title = itemData.getTitle();
        smallLabel.setText(title);
        largeLabel.setText(title);
        // The title becomes the description only when the item has none; a non-empty item
        // description is applied after setId and replaces it.
        if (this.itemData == null || TextUtils.isEmpty(this.itemData.getContentDescription())) {
            setContentDescription(title);
        }
        setId(itemData.getItemId());
        if (!TextUtils.isEmpty(itemData.getContentDescription())) {
            setContentDescription(itemData.getContentDescription());
        }
        cc.a(this, itemData.getTooltipText());
        // Hidden items are GONE, so they take no space in the bar.
        setVisibility(itemData.isVisible() ? View.VISIBLE : View.GONE);
    }

    public final void setTextColors(ColorStateList textColors) {
        if (textColors != null) {
            smallLabel.setTextColor(textColors);
            largeLabel.setTextColor(textColors);
        }
    }

    public final void setIcon(Drawable icon) {
        if (icon != null) {
            // Building a new drawable from the constant state gives this view its own instance,
            // and mutate keeps the tint from reaching other users of the same drawable.
            Drawable.ConstantState state = icon.getConstantState();
            if (state != null) {
                icon = state.newDrawable();
            }
            icon = em.e(icon).mutate();
            em.a(icon, iconTintList);
        }
        // A null icon clears the image.
        this.icon.setImageDrawable(icon);
    }

    public final void setShifting(boolean shifting) {
        if (isShifting != shifting) {
            isShifting = shifting;
            if (itemData != null) {
                updateLayoutForState(itemData.isChecked());
            }
        }
    }

    @Override
    public final boolean b_() {
        return false;
    }

    private static void setViewScaleAndVisibility(
            View view, float scaleX, float scaleY, int visibility) {
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        view.setVisibility(visibility);
    }

    private static void setTopMarginAndGravity(View view, int topMargin, int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = topMargin;
        params.gravity = gravity;
        view.setLayoutParams(params);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that the checked state can be merged into the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (itemData != null && itemData.isCheckable() && itemData.isChecked()) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    private void updateLayoutForState(boolean isSelected) {
        // Pivots at the horizontal centre and at the baseline keep the labels centred and on one
        // baseline while they scale.
        largeLabel.setPivotX(largeLabel.getWidth() / 2);
        largeLabel.setPivotY(largeLabel.getBaseline());
        smallLabel.setPivotX(smallLabel.getWidth() / 2);
        smallLabel.setPivotY(smallLabel.getBaseline());
        switch (labelVisibilityMode) {
            case 0: // label shown on the selected item only
                if (isSelected) {
                    setTopMarginAndGravity(icon, defaultMarginTop, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    setViewScaleAndVisibility(largeLabel, 1f, 1f, View.VISIBLE);
                } else {
                    setTopMarginAndGravity(icon, defaultMarginTop, Gravity.CENTER);
                    setViewScaleAndVisibility(largeLabel, 0.5f, 0.5f, View.INVISIBLE);
                }
                smallLabel.setVisibility(View.INVISIBLE);
                break;
            case -1: // automatic, depends on shifting
                // With shifting on, this branch behaves like mode 0; with it off, it behaves like
                // mode 1.
                if (isShifting) {
                    if (isSelected) {
                        setTopMarginAndGravity(icon, defaultMarginTop, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        setViewScaleAndVisibility(largeLabel, 1f, 1f, View.VISIBLE);
                    } else {
                        setTopMarginAndGravity(icon, defaultMarginTop, Gravity.CENTER);
                        setViewScaleAndVisibility(largeLabel, 0.5f, 0.5f, View.INVISIBLE);
                    }
                    smallLabel.setVisibility(View.INVISIBLE);
                } else {
                    if (isSelected) {
                        // For example, a 8 px margin with a difference of -2 px puts the icon at 6
                        // px while its item is selected.
                        setTopMarginAndGravity(
                                icon, (int) (defaultMarginTop + textSizeDifference), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        setViewScaleAndVisibility(largeLabel, 1f, 1f, View.VISIBLE);
                        // The hidden small label sits at the large label's size, and in the other
                        // branch the reverse holds, so both labels share one apparent size.
                        setViewScaleAndVisibility(
                                smallLabel, smallLabelScale, smallLabelScale, View.INVISIBLE);
                    } else {
                        setTopMarginAndGravity(icon, defaultMarginTop, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        setViewScaleAndVisibility(
                                largeLabel, largeLabelScale, largeLabelScale, View.INVISIBLE);
                        setViewScaleAndVisibility(smallLabel, 1f, 1f, View.VISIBLE);
                    }
                }
                break;
            case 1: // labels always shown
                if (isSelected) {
                    setTopMarginAndGravity(
                            icon, (int) (defaultMarginTop + textSizeDifference), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    setViewScaleAndVisibility(largeLabel, 1f, 1f, View.VISIBLE);
                    setViewScaleAndVisibility(smallLabel, smallLabelScale, smallLabelScale, View.INVISIBLE);
                } else {
                    setTopMarginAndGravity(icon, defaultMarginTop, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    setViewScaleAndVisibility(
                            largeLabel, largeLabelScale, largeLabelScale, View.INVISIBLE);
                    setViewScaleAndVisibility(smallLabel, 1f, 1f, View.VISIBLE);
                }
                break;
            case 2: // labels never shown
                setTopMarginAndGravity(icon, defaultMarginTop, Gravity.CENTER);
                largeLabel.setVisibility(View.GONE);
                smallLabel.setVisibility(View.GONE);
                break;
            // Any other mode leaves the layout unchanged, but the drawable state and the selected
            // flag are still updated.
            default:
                break;
        }
        // Runs after the layout so that drawables and the selected flag match isSelected.
        refreshDrawableState();
        setSelected(isSelected);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabled state is passed down so the children's state-based colours follow it.
        smallLabel.setEnabled(enabled);
        largeLabel.setEnabled(enabled);
        icon.setEnabled(enabled);
        if (enabled) {
            // The system pointer icon is looked up only on API 24 and newer, where PointerIcon
            // exists; older versions pass null.
            Context context = getContext();
            // 1002: hand pointer icon
            fz.a(this, Build.VERSION.SDK_INT >= 24
                    ? new fx(PointerIcon.getSystemIcon(context, 1002))
                    : new fx(null));
        } else {
            fz.a(this, (fx) null);
        }
    }
}
