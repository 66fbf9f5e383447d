// Library internals moved out of src/main/java/app/search/TouchHandler.java: nothing in the app constructs or calls them. Not built.
import app.widget.PopupList;
         default: {
            int action = motionEvent.getAction();
            int x = (int)motionEvent.getX();
            // Casting to int truncates, so an x of 99.9 on a popup 100 wide becomes 99 and counts
            // as inside.
            int y = (int)motionEvent.getY();

            // target must be a PopupList, or the cast throws.
            PopupList popupList = (PopupList)target;

            // a press inside the showing popup schedules its pending task
            if(action == MotionEvent.ACTION_DOWN) {
               // A null or hidden popup ignores the press, so no task is posted.
               if(popupList.popup != null && popupList.popup.isShowing()) {
                  // Coordinates are relative to the touched view, so this checks that the press
                  // lies within the popup's width and height.
                  if(x >= 0) {
                     if(x < popupList.popup.getWidth()) {
                        if(y >= 0 && y < popupList.popup.getHeight()) {
                           popupList.handler.postDelayed(popupList.pendingTask, 250L);
                           // break leaves the switch, so a posted press skips the ACTION_UP check,
                           // which a down event could not match anyway.
                           break;
                        }
                     }
                  }
               }
            }

            // A release cancels the 250 ms task, so it only runs when the press is held that long.
            if(action == MotionEvent.ACTION_UP) {
               popupList.handler.removeCallbacks(popupList.pendingTask);
            }
         }
