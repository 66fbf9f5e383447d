// Library internals moved out of src/main/java/app/tasks/CallbackTask.java: nothing in the app constructs or calls them. Not built.
import app.helpers.Arguments;
import app.helpers.Requirements;
import app.common.RefHolder;
import app.fonts.FontLoadCallback;
import app.init.InitCallback;
import app.paging.PageScroller;
import app.results.ResultRequestor;
import app.transport.RequestSender;
import app.trace.TraceHelper;
import app.trace.TraceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.rpc.InboundReader;
import app.rpc.StreamDispatcher;
  /**
   * Packs several unrelated callbacks into one task object. Each constructor stores a kind code,
   * an int argument and an owner object. When the task runs, a switch on the kind casts the owner
   * back to its type and hands the argument to the matching call: a result, a suspension cause, an
   * init outcome, a read credit, a transport request, a font failure or a scroll position.
   */
  public CallbackTask(int result, ResultRequestor requestor) {
    kind = 1;
    this.arg = result;
    this.owner = requestor;
  }

  public CallbackTask(ClientConnection client, int result) {
    kind = 0;
    this.arg = result;
    // requireNonNull makes a null client fail here, at construction, rather than later when the
    // task runs and casts the owner.
    this.owner = Objects.requireNonNull(client);
  }

  public CallbackTask(List<? extends InitCallback> callbacks, int state, Throwable exception) {
    kind = 5;
    Requirements.notNull(callbacks, "initCallbacks cannot be null");
    // The list is copied after the null check, so if the caller adds or removes callbacks later,
    // this task's list does not change.
    this.owner = new ArrayList<InitCallback>(callbacks);
    this.arg = state;
  }

      case 1:
        ((ResultRequestor)owner).onResult(arg);
        return;
      case 0:
        ((ClientConnection)owner).onSuspended(arg);
        return;
      case 5:
        ArrayList<InitCallback> callbacks = (ArrayList<InitCallback>) owner;
        int size = callbacks.size();
        for (int i = 0; i < size; i++) {
          InitCallback callback = callbacks.get(i);
          // Only a state of 1 counts as success; every other state calls onFailed on each
          // callback, in list order.
          if (arg == 1) {
            callback.onInitialized();
          } else {
            callback.onFailed();
          }
        }
        return;
      case 8:
        RequestSender helper = (RequestSender) owner;
        try {
          TraceHelper.begin();
          TraceImpl serviceHelper;
          try {
            serviceHelper = TraceHelper.impl;
            serviceHelper.getClass();
            InboundReader stats = helper.reader;
            int numMessages = arg;
            stats.getClass();
            // The count is checked to be positive before the reader is touched.
            Arguments.check("numMessages must be > 0", numMessages > 0);
            // A closed reader drops the credit: pendingDeliveries grows and deliver runs only
            // while it is open.
            if (!stats.isClosed()) {
              stats.pendingDeliveries += numMessages;
              stats.deliver();
            }
          } catch (Throwable throwable) {
            try {
              TraceHelper.impl.getClass();
            } catch (Throwable suppressed) {
              throwable.addSuppressed(suppressed);
            }
            throw throwable;
          }
          serviceHelper.getClass();
        } catch (Throwable e) {
          helper.onReadFailed(e);
        }
        return;
      case 9:
        ((StreamDispatcher)owner).transport.request(arg);
        return;
      case 4:
        ((com.google.android.material.datepicker.j_2)owner).s.e0(arg);
        return;
      case 2:
		final RefHolder screen = (RefHolder) owner;
		final FontLoadCallback listener = (FontLoadCallback) screen.value;
		/**
		 * The holder may carry no listener; in that case the failure code is dropped.
		 */
		if (listener != null) listener.onFontRetrievalFailed(arg);
		return;
      /**
       * Any kind code not matched above lands here and is treated as a scroll position.
       */
      default:
        ((PageScroller)owner).scrollTo(arg);
        return;
