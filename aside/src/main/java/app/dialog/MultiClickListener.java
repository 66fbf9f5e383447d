// Library internals moved out of src/main/java/app/dialog/MultiClickListener.java: nothing in the app constructs or calls them. Not built.
import android.content.res.TypedArray;
import android.widget.Button;
import androidx.appcompat.widget.Toolbar;
import app.wrapper.X0;
import np.NPFog;
            /**
             * The switch value picks which owner type this listener serves, and each case casts
             * owner to that type, so a mismatched owner throws ClassCastException.
             */
            case 10:
                com.google.android.material.datepicker.j_2 datePicker = (com.google.android.material.datepicker.j_2) this.owner;
                // Only the values 1 and 2 are swapped. Any other value leaves the picker
                // unchanged.
                int inputMode = datePicker.p;
                if (inputMode != 2) {
                    if (inputMode == 1) {
                        datePicker.g(2);
                        // Each branch calls g with the other value and then announces a string
                        // resource through a different field: r after switching to 2, and s after
                        // switching to 1.
                        datePicker.r.announceForAccessibility(datePicker.getString(NPFog.d(2118325134)));
                        break;
                    }
                } else {
                    datePicker.g(1);
                    datePicker.s.announceForAccessibility(datePicker.getString(NPFog.d(2118325135)));
                    break;
                }
                /**
                 * Reached only when p is neither 1 nor 2, so nothing is announced.
                 */
                break;
            case 12:
                f.g alertController = (f.g) this.owner;
                Button button = alertController.h;
                /**
                 * Message 1 carries b as its object, and sendToTarget queues it on x, so the
                 * handling runs after this click returns rather than inside it.
                 */
                alertController.x.obtainMessage(1, alertController.b).sendToTarget();
                break;
            case 14:
                ((j.b_2) this.owner).a();
                break;
            case 15:
                X0 menuPresenter = ((Toolbar) this.owner).a0;
                /**
                 * A null presenter is treated like a presenter with no expanded item, and both end
                 * without any change.
                 */
                k.o expandedItem = menuPresenter == null ? null : menuPresenter.m;
                if (expandedItem != null) {
                    expandedItem.collapseActionView();
                    break;
                }
                break;
            case 16:
                l2.e_2 bottomSheet = (l2.e_2) this.owner;
                // The sheet cancels only while u is set and it is showing.
                if (bottomSheet.u && bottomSheet.isShowing()) {
                    // Read the theme's close-on-touch-outside flag once
                    if (!bottomSheet.w) {
                        TypedArray attributes = bottomSheet.getContext()
                                .obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                        // The theme value is cached in v. w marks it as read, so
                        // obtainStyledAttributes runs once per sheet. A missing attribute counts
                        // as true.
                        bottomSheet.v = attributes.getBoolean(0, true);
                        attributes.recycle();
                        bottomSheet.w = true;
                    }
                    // Later touches reuse the cached v, so the theme is consulted only on the
                    // first touch for this sheet.
                    if (bottomSheet.v) {
                        bottomSheet.cancel();
                    }
                }
                break;
            default:
                /**
                 * view must be a z2.e_2 and owner a k2.b_2, or the casts throw.
                 */
                k.o itemData = ((z2.e_2) view).getItemData();
                z2.i_2 navigationView = (k2.b_2) this.owner;
                z2.g navigationMenu = navigationView.a0;
                z2.k_2 presenter = navigationView.W;
                /**
                 * q gets the item, the presenter and 0, and its result decides below whether the
                 * item is checked.
                 */
                boolean handled = navigationMenu.a.q(itemData, presenter, 0);
                // The item is checked if it is checkable and either the menu did not handle it or
                // it is already checked.
                if (itemData != null && itemData.isCheckable() && (!handled || itemData.isChecked())) {
                    navigationView.setCheckedItem(itemData);
                    break;
                }
                break;
