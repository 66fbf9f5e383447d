package app.tasks;

import app.alert.AlertMessageDialog;

import app.browse.HomeFragment;

import app.common.RefHolder;

import app.dialog.UploadImageDialog;

import app.overlay.TranslatorHost;

import app.premium.PremiumBillingListener;

import app.core.ActionHandler;

import app.text.TextUtil;

import app.util.ValueTriple;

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
          ValueTriple status = (ValueTriple) payload;

          ActionHandler dialog = (ActionHandler) status.third;
          Toast.makeText(((TranslatorHost) dialog.owner).context, "Failed to detect bubble dialog...", Toast.LENGTH_SHORT)
              .show();
          dialog.draw((Iterator) status.first, (Canvas) status.second);
          return;
        }
      case 10:
        {
          RefHolder Screen = (RefHolder) payload;
          try {
            Thread.sleep(150);
          } catch (InterruptedException ex) {
            ex.printStackTrace();
          }
          try {
            Image image =
                ((ScreenService) Screen.value)
                    .pendingImageReader
                    .acquireLatestImage();
            ((ScreenService) Screen.value).processImage(image);
          } catch (Exception ex) {
            Toast.makeText(
                    ((ScreenService) Screen.value).app, "Failed to capture image", Toast.LENGTH_SHORT)
                .show();
            ex.printStackTrace();
          }
          return;
        }
      case 11:
        new AlertMessageDialog("Error", "Account not found in your device, it may affects this app")
            .showDialog(((SplashActivity)((ValueTriple)payload).third).getSupportFragmentManager(), "lul");
        return;
      case 13:
        {
          MainActivity mainActivity = (MainActivity) payload;
          mainActivity.fragmentContainer.setVisibility(View.GONE);
          mainActivity.viewModel.loading.g(Boolean.FALSE);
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
                  .a();
          if (count > 0) {
            int nextItem =
                (currentItem
                        == count
                            - 1)
                    ? 0
                    : (currentItem
                        + 1);
            fragment.bannerPager.setCurrentItem(nextItem);
            fragment
                .mainHandler
                .postDelayed(this, 4000);
          }
          return;
        }
      case 25:
        {
          DispatchTask task = (DispatchTask) payload;
          try {
            PremiumActivity activity_ = ((PremiumBillingListener)task.payload).activity;

            String msg = activity_.getString(NPFog.d(2118325173));
            new AlertMessageDialog("Subscribe", msg)
                .showDialog(((PremiumBillingListener)task.payload).activity.getSupportFragmentManager(), "dialog_subs");

          } catch (Exception e) {
            e.printStackTrace();
          }
          ((PremiumBillingListener)task.payload).activity.loadingOverlay.setVisibility(View.GONE);
          return;
        }
      case 26:
        {
          PremiumBillingListener task_ = (PremiumBillingListener) payload;
          task_.activity.currentUser.setPremium(true);
          PremiumActivity premiumActivity = task_.activity;
          premiumActivity.currentUser.setQuota(1000L);
          Log.d("PremiumActivity", "onAcknowledgePurchaseResponse: acknowledge ok");

          premiumActivity.firestore.a("users").a(premiumActivity.app.userId)
              .b(1000, "quota");
          premiumActivity.viewModel.user.g(premiumActivity.currentUser);
          Log.d("PremiumActivity", "run: acknowledge complete");
          premiumActivity.canPurchase = true;

          Looper looper = Looper.getMainLooper();
          Handler handler = new Handler(looper);
          handler.post(new DispatchTask(25, this));
          return;
        }
      case 27:
        {
          StringBuilder period = new StringBuilder();
          PremiumActivity activity = (PremiumActivity) payload;
          String label = androidx.datastore.preferences.protobuf.n_2.n(period, activity.pendingPurchaseHelper.price, "/", "Lifetime");
          activity.subscribeButton.setText(TextUtil.join("Subscribe Premium\nfor ", label));
          activity.statusText.setText("Subscribe Premium\nfor " + label);
          return;
        }
    }
  }
}
