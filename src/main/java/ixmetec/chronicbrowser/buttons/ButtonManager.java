/*
 * Binds the floating buttons of the hosting activity's layout to ButtonActions callbacks, all from
 * the constructor. A tap on a navigation button steps one event, and a long press starts
 * continuous movement. The touch listeners call the matching stop method when the finger lifts.
 * Zoom-in acts on press and vibrates once the button has been held for zoomLongClickDuration
 * milliseconds, while zoom-out acts on a plain click. A separate set of menu views is slid out by
 * showMenu and pulled back by hideMenu, which share the isMenuOpen flag with an end-of-animation
 * listener.
 */
package ixmetec.chronicbrowser.buttons;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.version.VersionService;

public class ButtonManager {

    /**
     * Delay in milliseconds between a zoom-in press and the vibration check; 1000 means the button
     * must be held for one second.
     */
    private int zoomLongClickDuration = 1000;
    /**
     * True from a zoom-in press until its release; the delayed vibration check reads it to decide
     * whether the button is still down.
     */
    private boolean isZoomInLongpressed;
    /**
     * Handler() with no arguments binds to the looper of the thread that constructs ButtonManager,
     * so the delayed check runs on that thread.
     */
    private final Handler zoomInHandler = new Handler();
    /**
     * Lets the hide animation's end listener tell whether the menu was opened again before the
     * animation finished.
     */
    private boolean isMenuOpen;
    private final View menuItemInfo;
    private final View menuItemHelp;
    private final View menuItemSettings;
    private final View menuItemContact;
    private final View menuBackGround;


    public ButtonManager(Context context, final ButtonActions buttonActions, VersionService versionService, Resources resources) {

        // The context is cast to Activity to find views, so it must be an Activity or the cast
        // throws ClassCastException. The navigation and zoom buttons must exist in the current
        // content view, since listeners are set on them without a null check.
        final Activity activity= (Activity) context;



        FloatingActionButton previousTimeLineEvent = (FloatingActionButton) ((Activity) context).findViewById(R.id.action_previous_timeline);
        FloatingActionButton nextTimeLineEvent = (FloatingActionButton) ((Activity) context).findViewById(R.id.action_next_timeline);

        FloatingActionButton previousWorldMapEvent = (FloatingActionButton) ((Activity) context).findViewById(R.id.action_previous_worldmap);
        FloatingActionButton nextWorldMapEvent = (FloatingActionButton) ((Activity) context).findViewById(R.id.action_next_worldmap);

        FloatingActionButton chronologyUp = (FloatingActionButton) ((Activity) context).findViewById(R.id.chronology_up);
        FloatingActionButton chronologyDown = (FloatingActionButton) ((Activity) context).findViewById(R.id.chronology_down);

        FloatingActionButton timelineUp = (FloatingActionButton) ((Activity) context).findViewById(R.id.action_up);
        FloatingActionButton timelineDown = (FloatingActionButton) ((Activity) context).findViewById(R.id.action_down);

        isMenuOpen=false;

        // These menu views are only stored here; nothing else in the constructor touches them, and
        // only showMenu and hideMenu use them.
        menuItemInfo=((Activity) context).findViewById(R.id.menu_item_info_timeline);
        menuItemHelp=((Activity) context).findViewById(R.id.menu_item_help_timeline);
        menuItemSettings=((Activity) context).findViewById(R.id.menu_item_settings_timeline);
        menuItemContact=((Activity) context).findViewById(R.id.menu_item_contact_timeline);
        menuBackGround=activity.findViewById(R.id.fabBGLayout);



        final FloatingActionButton zoomInEvent = (FloatingActionButton) ((Activity) context).findViewById(R.id.action_zoom_in);
        final FloatingActionButton zoomOutEvent = (FloatingActionButton) ((Activity) context).findViewById(R.id.action_zoom_out);
        zoomInEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActions.mapZoomIn();
            }
        });

        zoomInEvent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Zoom-in is applied on press. Returning true consumes the whole gesture, so the
                // view's own click handling does not run.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    buttonActions.mapZoomIn();
                    // Set on every press and cleared on release. The delayed check reads this
                    // flag, so it vibrates only if the button is still down. A release cancels
                    // the pending check, so a re-press within the delay starts a fresh one.
                    isZoomInLongpressed = true;

                    // vibrate if the zoom button is still held after the long-click duration
                    zoomInHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if(isZoomInLongpressed) {
                                Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                vb.vibrate(100);
                            }
                        }
                    }, zoomLongClickDuration);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isZoomInLongpressed = false;
                    // removeCallbacksAndMessages(null) drops every pending runnable on
                    // zoomInHandler, which holds only the vibration check posted above.
                    zoomInHandler.removeCallbacksAndMessages(null);
                }

                return true;
            }
        });

        chronologyUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActions.chronicUp();
            }
        });

        chronologyDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActions.chronicDown();
            }
        });

        timelineUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActions.timelineUp();
            }
        });

        timelineDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActions.timelineDown();
            }
        });



        zoomOutEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActions.mapZoomOut();
            }
        });

        previousTimeLineEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActions.previousTimelineEvent();
            }
        });
        // Returning false does not mark the long press as handled. Movement then continues until
        // the touch listener calls stopScrollingTimelineEvents on release.
        previousTimeLineEvent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                buttonActions.movePreviousTimelineEvents();
                return false;
            }
        });
        // Shared by both timeline buttons. ACTION_MASK strips the pointer-index bits so a release
        // is recognised. Returning false leaves the event to the view, so its click and long-click
        // detection still work.
        View.OnTouchListener stopTimeScrollingTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_UP) {
                    buttonActions.stopScrollingTimelineEvents();
                }
                return false;
            }
        };
        previousTimeLineEvent.setOnTouchListener(stopTimeScrollingTouchListener);


        nextTimeLineEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActions.nextTimelineEvent();
            }
        });
        nextTimeLineEvent.setOnTouchListener(stopTimeScrollingTouchListener);
        nextTimeLineEvent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                buttonActions.moveNextTimelineEvents();
                return false;
            }
        });


        previousWorldMapEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActions.previousWorldMapEvent();
            }
        });
        // A view keeps only one touch listener, so the world-map listener set further down
        // replaces this one, and a release on this button stops world-map scrolling.
        previousWorldMapEvent.setOnTouchListener(stopTimeScrollingTouchListener);
        previousWorldMapEvent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                buttonActions.movePreviousWorldMapEvents();
                return false;
            }
        });

        nextWorldMapEvent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                buttonActions.moveNextWorldMapEvents();
                return false;
            }
        });
        // Uses the same release detection as the timeline listener but delegates to
        // stopTimeScrollingMap, so a release stops world-map scrolling instead.
        View.OnTouchListener stopTimeScrollingTouchListener1 = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return stopTimeScrollingMap(event, buttonActions );
            }
        };
        previousWorldMapEvent.setOnTouchListener(stopTimeScrollingTouchListener1);
        nextWorldMapEvent.setOnTouchListener(stopTimeScrollingTouchListener1);
        nextWorldMapEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActions.nextWorldMapEvent();
            }
        });
    }

    /**
     * Items slide out to 1 to 4 times offset in the order contact, info, help, settings. An offset
     * of -100 moves them to -100, -200, -300 and -400 pixels, which is above their resting
     * positions.
     */
    private void showMenu(float offset){
        isMenuOpen=true;
        menuBackGround.setVisibility(View.VISIBLE);
        menuItemInfo.setVisibility(View.VISIBLE);
        menuItemHelp.setVisibility(View.VISIBLE);
        menuItemSettings.setVisibility(View.VISIBLE);
        menuItemContact.setVisibility(View.VISIBLE);
        menuItemContact.animate().translationY(1*offset);
        menuItemInfo.animate().translationY(2*offset);
        menuItemHelp.animate().translationY(3*offset);
        menuItemSettings.animate().translationY(4*offset);

    }



    /**
     * Items animate back to zero but become GONE only when the settings animation ends, while the
     * background is hidden at once.
     */
    private void hideMenu() {
        isMenuOpen=false;
        menuItemInfo.animate().translationY(0);
        menuItemContact.animate().translationY(0);
        menuItemHelp.animate().translationY(0);
        // The view's animator keeps this listener for later animations too, so it also fires after
        // showMenu animates settings. The isMenuOpen check then leaves the items visible, and it
        // also stops a reopen during hiding from being undone.
        menuItemSettings.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(!isMenuOpen) {
                    menuItemContact.setVisibility(View.GONE);
                    menuItemHelp.setVisibility(View.GONE);
                    menuItemSettings.setVisibility(View.GONE);
                    menuItemInfo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        menuBackGround.setVisibility(View.GONE);

    }





    /**
     * Returns false so the event still reaches the view's own click and long-click handling.
     */
    private boolean stopTimeScrollingMap(MotionEvent event,ButtonActions buttonActions) {

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP) {
            buttonActions.stopScrollingWorldMapEvents();
        }
        return false;
    }
}
