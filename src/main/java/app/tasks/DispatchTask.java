/*
 * Runs one of several UI or service follow-ups chosen by kind, casting payload to the type that
 * branch expects. Some branches chain: kind 26 posts a kind 25 task that wraps it to the main
 * looper, and kind 16 reposts itself so the banner keeps advancing. Branches cover a failed bubble
 * detection, screen capture, account and upload notices, loading state, premium purchase
 * completion and the premium price label.
 */
package app.tasks;

import info.InfoDialog;

import app.browse.HomeFragment;

import app.common.RefHolder;

import app.dialog.UploadImageDialog;

import tlx.TlxHelper;

import app.premium.PremiumBillingListener;

import app.core.ActionHandler;

import holder.MultiHolder;

import android.graphics.Canvas;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dorterio.mangatranslator.services.ScreenService;
import com.dorterio.mangatranslator.ui.SplashActivity;
import com.dorterio.mangatranslator.ui.main.MainActivity;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;

import java.util.Iterator;

import np.NPFog;

public final class DispatchTask implements Runnable {
  public final int kind;
  public final Object payload;

  public DispatchTask(int kind, Object payload) {
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 9:
        {
          MultiHolder status = (MultiHolder) payload;

          ActionHandler handler = (ActionHandler) status.third;
          Toast.makeText(((TlxHelper) handler.owner).context, "Failed to detect bubble dialog...", Toast.LENGTH_SHORT)
              .show();
          // The toast only reports the failure; drawing still goes ahead with the iterator and
          // canvas carried in the holder.
          handler.draw((Iterator) status.first, (Canvas) status.second);
          return;
        }
      case 10:
        {
          RefHolder serviceRef = (RefHolder) payload;
          try {
            // Blocks the running thread for 150 ms before reading the image reader; an interrupt
            // is only printed and the capture still runs.
            Thread.sleep(150);
          } catch (InterruptedException ex) {
            ex.printStackTrace();
          }
          try {
            Image image =
                ((ScreenService) serviceRef.value)
                    .pendingImageReader
                    .acquireLatestImage();
            ((ScreenService) serviceRef.value).processImage(image);
          } catch (Exception ex) {
            // Any failure while acquiring or processing the image ends in this toast rather than
            // propagating.
            Toast.makeText(
                    ((ScreenService) serviceRef.value).app, "Failed to capture image", Toast.LENGTH_SHORT)
                .show();
            ex.printStackTrace();
          }
          return;
        }
      case 11:
        new InfoDialog("Error", "Account not found in your device, it may affects this app")
            .show(((SplashActivity)((MultiHolder)payload).third).getSupportFragmentManager(), "lul");
        return;
      case 13:
        {
          MainActivity mainActivity = (MainActivity) payload;
          mainActivity.fragmentContainer.setVisibility(View.GONE);
          // postValue lets the loading flag be cleared from any thread; observers see it on the
          // main thread.
          mainActivity.viewModel.loading.postValue(Boolean.FALSE);
          return;
        }
      case 15:
        Toast.makeText(((UploadImageDialog) payload).requireActivity(), "Upload Success", Toast.LENGTH_SHORT)
                .show();
        return;
      case 16:
        {
          final HomeFragment fragment = (HomeFragment) payload;
          int currentItem = fragment.bannerPager.getCurrentItem();
          int count =
              fragment
                  .bannerPager
                  .getAdapter()
                  .getItemCount();
          // An empty adapter skips both the advance and the repost, so the rotation stops.
          if (count > 0) {
            // Wraps to the first item after the last, e.g. count 3 and current 2 gives 0, current
            // 1 gives 2.
            int nextItem =
                (currentItem
                        == count
                            - 1)
                    ? 0
                    : (currentItem
                        + 1);
            fragment.bannerPager.setCurrentItem(nextItem);
            // Reposts this same task, so the banner advances every 4000 ms for as long as the
            // adapter has items.
            fragment
                .mainHandler
                .postDelayed(this, 4000);
          }
          return;
        }
      case 25:
        {
          // The payload is the kind 26 task posted by that branch, so its own payload is the
          // billing listener.
          DispatchTask task = (DispatchTask) payload;
          try {
            PremiumActivity activity_ = ((PremiumBillingListener)task.payload).activity;

            String msg = activity_.getString(NPFog.d(2118325173));
            new InfoDialog("Subscribe", msg)
                .show(((PremiumBillingListener)task.payload).activity.getSupportFragmentManager(), "dialog_subs");

          } catch (Exception e) {
            e.printStackTrace();
          }
          ((PremiumBillingListener)task.payload).activity.loadingLayout.setVisibility(View.GONE);
          return;
        }
      case 26:
        {
          PremiumBillingListener task_ = (PremiumBillingListener) payload;
          task_.activity.user.setPremium(true);
          PremiumActivity premiumActivity = task_.activity;
          // Sets the quota to 1000 both on the local user and in the users document keyed by the
          // device id, then publishes the user through the view model.
          premiumActivity.user.setQuota(1000L);
          Log.d("PremiumActivity", "onAcknowledgePurchaseResponse: acknowledge ok");

          premiumActivity.firestore.collection("users").document(premiumActivity.application.deviceId)
              .update("quota", 1000);
          premiumActivity.viewModel.userData.postValue(premiumActivity.user);
          Log.d("PremiumActivity", "run: acknowledge complete");
          premiumActivity.backEnabled = true;

          Looper looper = Looper.getMainLooper();
          // Hands the confirmation dialog to the main looper, wrapping this task so kind 25 can
          // reach the same listener.
          Handler handler = new Handler(looper);
          handler.post(new DispatchTask(25, this));
          return;
        }
      case 27:
        {
          StringBuilder period = new StringBuilder();
          PremiumActivity activity = (PremiumActivity) payload;
          // Yields the formatted price followed by "/Lifetime", used for both the button and the
          // title.
          String label = period.append(activity.purchaseHelper.getFormattedPrice()).append("/").append("Lifetime").toString();
          activity.primaryButton.setText("Subscribe Premium\nfor " + label);
          activity.titleText.setText("Subscribe Premium\nfor " + label);
          return;
        }
    }
  }
}
