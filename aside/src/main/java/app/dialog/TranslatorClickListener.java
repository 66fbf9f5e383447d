// Library internals moved out of src/main/java/app/dialog/TranslatorClickListener.java: nothing in the app constructs or calls them. Not built.
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.OnBalloonClickListener;
import com.skydoves.balloon.OnBalloonOverlayClickListener;
            /**
             * Case 2 hands the click to Balloon.i with target as the balloon click listener, and
             * every other case goes to Balloon.c with target as the overlay listener.
             */
            case 2:
                Balloon.i((OnBalloonClickListener) target, (Balloon) payload, view);
                break;
            default:
                Balloon.c((OnBalloonOverlayClickListener) target, (Balloon) payload, view);
                break;
