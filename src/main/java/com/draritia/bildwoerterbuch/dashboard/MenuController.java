/*
 * Controls the dashboard's side menu and the action bar title for the owning activity. The
 * constructor sets up the custom action bar, binds click handlers on the menu rows and shifts the
 * menu's scroll container right so only the toggle column shows. It needs the owner's layout
 * already inflated, and initActionbarOnOwner must run before restoreCurrentState because that
 * method uses the title view and drawables. The learning and gaming rows flip owner.isInGameMode
 * and call restoreCurrentState, while toggleMenu, openMenu and closeMenu share menuOpen to show or
 * hide the share and more rows and slide the container.
 */
package com.draritia.bildwoerterbuch.dashboard;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.BuildConfig;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.bookmark.BookmarkActivity;
import com.draritia.bildwoerterbuch.more.MoreActivity;
import com.draritia.bildwoerterbuch.search.SearchActivity;

public class MenuController {

    DashboardActivity owner;
    ScrollView animatedParent;
    TableLayout menu;
	ImageView gamingIcon;
	ImageView learningIcon;

    TableRow learning;
    TableRow bookmark;
    TableRow search;
    TableRow gaming;
    public TextView actionbarTitle;
    public Drawable actionbarDrawableGaming;
    public Drawable actionbarDrawableLearning;

    /**
     * True while the container sits at translation 0 with the share and more rows visible.
     */
    boolean menuOpen = false;

    public MenuController(DashboardActivity owner){
        this.owner = owner;
        initActionbarOnOwner();

        animatedParent = (ScrollView) owner.findViewById(R.id.menu_animated_parent);
        menu = (TableLayout) owner.findViewById(R.id.dashboard_menu);

        // The toggle row opens or closes the menu; the other rows start activities or a share
        // intent with the owner as context.
        menu.findViewById(R.id.menu_row_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });

        menu.findViewById(R.id.menu_row_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open search
                Intent i = new Intent(MenuController.this.owner, SearchActivity.class);
                MenuController.this.owner.startActivity(i);
            }
        });

        menu.findViewById(R.id.menu_row_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open bookmarks
                Intent i = new Intent(MenuController.this.owner, BookmarkActivity.class);
                MenuController.this.owner.startActivity(i);
            }
        });

        menu.findViewById(R.id.menu_row_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareTitle = MenuController.this.owner.getString(R.string.share_title);
				String shareMailBody = "http://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;

                // ACTION_SEND with plain text lets the system offer any app that accepts shared
                // text; the subject comes from resources and the body is built from the
                // application id.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
                i.putExtra(android.content.Intent.EXTRA_TEXT, shareMailBody);
                MenuController.this.owner.startActivity(i);
            }
        });

        menu.findViewById(R.id.menu_row_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MenuController.this.owner, MoreActivity.class);
                MenuController.this.owner.startActivity(i);
            }
        });

        //initialize menu controls

        learning = (TableRow) menu.findViewById(R.id.menu_row_learning);
		learningIcon = (ImageView) menu.findViewById(R.id.menu_row_learning_icon);
        bookmark = (TableRow) menu.findViewById(R.id.menu_row_bookmark);
        search = (TableRow) menu.findViewById(R.id.menu_row_search);
        gaming = (TableRow) menu.findViewById(R.id.menu_row_gaming);
		gamingIcon = (ImageView) gaming.findViewById(R.id.menu_row_gaming_icon);

        //set inital translation to not being visisble

        menu.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        TableRow toggle = (TableRow) menu.getChildAt(0);
        View child = toggle.getChildAt(0);
        child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // This offset hides everything except the toggle row's first cell; for example, a menu
        // measured at 300 px with a 60 px toggle cell is shifted 240 px, which leaves 60 px on
        // screen.
        int outerWidth = menu.getMeasuredWidth() - child.getMeasuredWidth();

        animatedParent.setTranslationX(outerWidth);

        //Set invisible once menu is translated out
        this.menu.findViewById(R.id.menu_row_share).setVisibility(View.GONE);
        this.menu.findViewById(R.id.menu_row_more).setVisibility(View.GONE);

        // Lets the menu animate bounds changes so rows resize smoothly when the share, more,
        // search or bookmark rows change visibility; this transition type can only be enabled from
        // API 16.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            menu.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }


        menu.findViewById(R.id.menu_row_learning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wasInGameMode holds the previous mode, so the state and the title spin refresh only
                // when the mode actually changes.
                boolean wasInGameMode = MenuController.this.owner.isInGameMode;
                MenuController.this.owner.isInGameMode = false;
                if(wasInGameMode){
                    restoreCurrentState();
                }
            }
        });

        menu.findViewById(R.id.menu_row_gaming).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean wasInGameMode = MenuController.this.owner.isInGameMode;
                // Same pattern as the learning row, refreshing only when entering game mode from
                // learning mode.
                MenuController.this.owner.isInGameMode = true;
                if(!wasInGameMode){
                    restoreCurrentState();
                }
            }
        });

        // Applies the initial mode, which also spins the title once at startup.
        restoreCurrentState();
    }

    public boolean isMenuOpen(){
        return menuOpen;
    }

    /**
     * Replaces the default action bar content with the dashboard's custom layout; the title view
     * is looked up on the owner after setCustomView inflates it.
     */
    private void initActionbarOnOwner() {
        owner.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#30a836")));
        owner.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        owner.getActionBar().setCustomView(R.layout.actionbar_dashboard);

        actionbarTitle = (TextView) owner.findViewById(R.id.actionbar_dashboard_title);

        actionbarTitle.setText(R.string.dashboard_learning);

        actionbarDrawableLearning = owner.getResources().getDrawable(R.drawable.ic_lernen_g);
        actionbarDrawableGaming = owner.getResources().getDrawable(R.drawable.ic_spielen_g);
    }

    /**
     * Syncs the selected rows, visible rows, title text, title icon and gaming icon tint with
     * owner.isInGameMode; each branch sets all of them, so repeated switching leaves no stale
     * state.
     */
    public void restoreCurrentState(){
        if(owner.isInGameMode){
			learning.setSelected(false);
            // Search and bookmark rows are hidden in game mode and shown again in learning mode.
            search.setVisibility(View.GONE);
            bookmark.setVisibility(View.GONE);
            actionbarTitle.setText(R.string.dashboard_gaming);
            actionbarTitle.setCompoundDrawablesWithIntrinsicBounds(actionbarDrawableGaming, null, null, null);
            gaming.setSelected(true);
			// MULTIPLY tints the gaming icon with the green colour resource while it is selected;
			// the learning branch clears the filter.
			gamingIcon.setColorFilter(owner.getResources().getColor(R.color.pons_green), PorterDuff.Mode.MULTIPLY);
        }else{
            learning.setSelected(true);
            search.setVisibility(View.VISIBLE);
            bookmark.setVisibility(View.VISIBLE);
            actionbarTitle.setText(R.string.dashboard_learning);
            actionbarTitle.setCompoundDrawablesWithIntrinsicBounds(actionbarDrawableLearning, null, null, null);
            gaming.setSelected(false);
			gamingIcon.setColorFilter(null);
		}

		// Spins the title one full turn around the Y axis each time the state is applied.
		actionbarTitle.animate().rotationYBy(360f).setListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// End and cancel both reset the rotation to 0, so the next rotationYBy starts from
				// a flat title instead of a value that grows by 360 with each switch, and a spin
				// that is cut short does not leave the title turned.
				onAnimationCancel(animation);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
				actionbarTitle.setRotationY(0);
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		}).start();
    }

    /**
     * Rows are shown before sliding open and hidden before sliding closed; menuOpen flips only at
     * the end, so the branch reads the state from before this call.
     */
    public void toggleMenu() {
        //translate the animated paren to origin or to the "show only toggel states"

        if(this.menuOpen){
            this.menu.findViewById(R.id.menu_row_share).setVisibility(View.GONE);
            this.menu.findViewById(R.id.menu_row_more).setVisibility(View.GONE);
            animateMenuTranslationClose();
        }else{
            this.menu.findViewById(R.id.menu_row_share).setVisibility(View.VISIBLE);
            this.menu.findViewById(R.id.menu_row_more).setVisibility(View.VISIBLE);
            animateMenuTranslationOpen();
		}
		menuOpen = !menuOpen;
    }

    /**
     * Does nothing if the menu is already closed, unlike toggleMenu, so callers can use it without
     * knowing the current state.
     */
    public void closeMenu() {
        if(!this.menuOpen)
            return;

        this.menuOpen = false;
        this.menu.findViewById(R.id.menu_row_share).setVisibility(View.GONE);
        this.menu.findViewById(R.id.menu_row_more).setVisibility(View.GONE);

        animateMenuTranslationClose();
    }

    public void openMenu(){
        if(this.menuOpen)
            return;

        this.menuOpen = true;
        this.menu.findViewById(R.id.menu_row_share).setVisibility(View.VISIBLE);
        this.menu.findViewById(R.id.menu_row_more).setVisibility(View.VISIBLE);

        animateMenuTranslationOpen();
    }

    private void animateMenuTranslationClose(){
        TableRow toggle = (TableRow) menu.getChildAt(0);
        View child = toggle.getChildAt(0);
        // Recomputes the offset from the laid-out widths rather than reusing the constructor's
        // value, so it follows the menu's current width.
        int outerWidth = menu.getWidth() - child.getWidth();
        animatedParent.animate().translationX(outerWidth).start();
    }

    private void animateMenuTranslationOpen(){
        // Translation 0 puts the container at its laid-out position, fully visible.
        animatedParent.animate().translationX(0).start();
    }



}
