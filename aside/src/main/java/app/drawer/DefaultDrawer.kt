// Library internals moved out of src/main/java/app/drawer/DefaultDrawer.kt: nothing in the app constructs or calls them. Not built.
import alert.ChoiceItemAdapter
import alert.DialogParams
import alert.ItemClickHandler
import alert.ThemedDialog
import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ListAdapter
import androidx.appcompat.app.AlertController.RecycleListView
import buffers.CharBufferPools
import buffers.PoolLimits
import bytes.DecodedImage
import com.google.android.gms.internal.play_billing.C1_2
import com.google.android.gms.internal.play_billing.d_2
import com.google.android.gms.internal.play_billing.e_2
import com.google.android.gms.internal.play_billing.t_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import deque.BufferDeque
import engine.Resource
import java.io.ByteArrayOutputStream
import options.DecodeOptions
import payload.Payload
import transcode.Encoder
import util.Checks
import viewcommand.PagerSink
    /**
     * Map role: direction 6 with an empty HashMap in data.
     */
    constructor(value: Int) {
        direction = 6
        this.value = value
        this.data = HashMap<Any?, Any?>()
    }

    //BITMAP Encoder
    constructor(direction: Int, marker: Byte) {
        this.direction = direction
        // Direction 10 gets an empty list and 128, and 12 leaves data null and value 0. Every
        // other direction becomes the bitmap encoder: JPEG at quality 100.
        when (direction) {
            10 -> {
                data = ArrayList<Any?>()
                value = 128
            }
            // With direction 12, data stays null, so append, ensureCapacity, recycle and toString
            // need a CharArray assigned to data before use.
            12 -> {
            }
            else -> {
                data = Bitmap.CompressFormat.JPEG
                value = 100
            }
        }
    }

    /**
     * Only valid for the encoder constructor, because data must be a Bitmap.CompressFormat and
     * value is the quality.
     */
    override fun encode(resource: Resource, options: DecodeOptions): Resource {
        // resource.get() must return a Bitmap, or the cast throws before anything is compressed.
        val bitmap = resource.get() as Bitmap
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(data as Bitmap.CompressFormat, value, byteArrayOutputStream)
        // The resource is recycled right after compressing, so the caller must not touch the
        // bitmap after encode returns.
        resource.recycle()
        // toByteArray copies the stream's bytes, so the returned image holds its own array.
        return DecodedImage(byteArrayOutputStream.toByteArray())
    }

    constructor(payload: Payload?, value: Int) {
        // Direction 1 is the payload role, and the payload goes through Checks.checkNotNull before
        // it is stored in data.
        direction = 1
        Checks.checkNotNull(payload)
        this.data = payload
        this.value = value
    }

    /**
     * Hands the char array back to the shared pool. pool.a tracks the total chars held, and the
     * lock keeps that counter and the deque in step.
     */
    fun recycle() {
        val pool = CharBufferPools.shared
        // data must hold a CharArray, as it does after append or ensureCapacity. The same array
        // stays in data after it is pooled, so this instance must not append to it afterwards.
        val array = data as CharArray
        // Only return it to pool if enough room here
        synchronized(pool) {
            // Strictly below the limit, so an array that would exactly reach it is dropped and not
            // pooled.
            if (array.size + pool.a < PoolLimits.maxChars) {
                // For example, with pool.a at 900 and a limit of 1000, a 100-char array is dropped
                // because 1000 is not below 1000. A 99-char array is pooled, and pool.a becomes
                // 999.
                pool.a += array.size
                (pool.b as BufferDeque).addLast(array)
            }
        }
    }

    override fun toString(): String {
        return when (direction) {
            // Direction 4 prints value as the count and data as the unchanged names, and every
            // direction other than 4 and 12 uses the default object string.
            4 -> "ExistenceFilter{count=" + value + ", unchangedNames=" + data + "}"
            // Only the first value chars are used, so spare capacity is left out. After
            // append("ab") into a 16-char buffer, value is 2 and the result is "ab".
            12 -> String(data as CharArray, 0, value)
            else -> super.toString()
        }
    }

    /**
     * Grows when capacity is at or below the required length. It takes at least double the used
     * size, so repeated appends stay amortised. For example, size 10, additional 3 and array
     * length 12 gives required 13, and the new capacity is 20.
     */
    fun ensureCapacity(size: Int, additional: Int) {
        val required = additional + size
        val array = data as CharArray
        if (array.size <= required) {
            val doubled = size * 2
            // When size is 0, doubled is 0, so the new capacity is exactly required. For example,
            // size 0 and additional 5 grow a 2-char array to 5.
            val capacity = if (required < doubled) doubled else required
            // copyOf keeps the used chars and fills the new tail with zero chars, and data then
            // points at the new array.
            data = array.copyOf(capacity)
        }
    }

    /**
     * value is the used length of the char array. Empty strings return before any growth.
     */
    fun append(str: String) {
        val length = str.length
        if (length == 0) {
            return
        }
        // The used length, not the array length, is passed as size, so the doubling is based on
        // how much of the array is filled.
        ensureCapacity(this.value, length)
        val offset = this.value
        // The whole string is copied starting at offset. With value 5 and "abc", slots 5 to 7 are
        // written and value becomes 8.
        str.toCharArray(this.data as CharArray, offset, 0, str.length)
        this.value += length
    }



    /**
     * data must be a TestingBillingClient and value selects the action name. The method always
     * returns the same name string, whether or not the call went out.
     */
    fun fetchBillingOverride(listener: C1_2): String {
        // This cast sits outside the try, so a data value of another type throws to the caller
        // instead of reaching the listener.
        val googleBillingManual = data as TestingBillingClient
        try {
            if (googleBillingManual.overrideService == null) {
                // Thrown on purpose, so a missing service takes the same logging and listener path
                // as any other failure.
                throw NullPointerException()
            }
            // The package name is written to the parcel first and the action name second.
            val billingOvveriderGet: String =
                googleBillingManual.applicationContext.getPackageName()
            // Codes 2–6 map to named actions, and any other value means the product-details query.
            val action = when (value) {
                // For example, value 3 gives ACKNOWLEDGE_PURCHASE, while 0, 1, 7 or a negative
                // value all give QUERY_PRODUCT_DETAILS_ASYNC.
                2 -> "LAUNCH_BILLING_FLOW"
                3 -> "ACKNOWLEDGE_PURCHASE"
                4 -> "CONSUME_ASYNC"
                5 -> "IS_FEATURE_SUPPORTED"
                6 -> "START_CONNECTION"
                else -> "QUERY_PRODUCT_DETAILS_ASYNC"
            }
            val callback = BillingOverrideCallback(listener)

            val service = googleBillingManual.overrideService as e_2
            val obtain = service.L()
            obtain.writeString(billingOvveriderGet)
            obtain.writeString(action)
            val obtain2 = d_2.a
            // The callback built around listener goes in as a binder, so the remote side can reply
            // through it.
            obtain.writeStrongBinder(callback)

            try {
                // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and the result comes
                // back through the callback.
                service.b.transact(1, obtain, null, 1)
            } finally {
                // The parcel is recycled even if transact throws.
                obtain.recycle()
            }

        } catch (exception: java.lang.Exception) {
            // On any failure the listener is still called with 0, so the caller is not left
            // waiting.
            googleBillingManual.logFailure(95, 28, BillingResults.errorResult)
            // logFailure runs first, then the log line, then the listener, all inside the catch,
            // so exceptions from the cast to e_2 or from transact do not propagate out of this
            // method.
            t_2.i(
                "BillingClientTesting",
                "An error occurred while retrieving billing override.",
                exception
            )
            listener.a(0)
        }

        return "billingOverrideService.getBillingOverride"

    }


    /**
     * This constructor and the next take the same three fields in different parameter orders.
     */
    constructor(data: Any?, value: Int, direction: Int) {
        this.direction = direction
        this.data = data
        this.value = value
    }


    override fun onClick(view: View?): Boolean {
        (this.data as BottomSheetBehavior<*>).K(this.value)
        return true
    }

    constructor(value: Int, data: Any?, direction: Int) {
        this.direction = direction
        this.value = value
        this.data = data
    }

    /**
     * The one-argument form passes 0 as themeId, which ThemedDialog.resolveTheme turns into the
     * wrapper's theme while 0 itself is kept in value.
     */
    constructor(context: Context) : this(context, ThemedDialog.resolveTheme(context, 0)) {}

    /**
     * value keeps the raw themeId; the resolved theme is only used for the context wrapper.
     */
    constructor(context: Context?, themeId: Int) {
        // Direction 7 is the dialog-builder role, and buildDialog later reads data back as
        // DialogParams.
        direction = 7
        this.data = DialogParams(ContextThemeWrapper(context, ThemedDialog.resolveTheme(context, themeId)))
        this.value = themeId
    }

    fun buildDialog(): ThemedDialog {
        val params = data as DialogParams
        val dialog = ThemedDialog(params.context, this.value)
        val controller = dialog.controller
        val view = params.customTitleView
        // A custom title view wins outright, and then title and icon are ignored.
        if (view != null) {
            controller.customTitleView = view
        } else {
            val charSequence = params.title
            if (charSequence != null) {
                controller.title = charSequence
                val textView = controller.titleView
                // The title is stored on the controller even when titleView is null, so only an
                // existing view is updated at once.
                if (textView != null) {
                    textView.setText(charSequence)
                }
            }
            val drawable = params.icon
            if (drawable != null) {
                controller.icon = drawable
                val imageView = controller.iconView
                if (imageView != null) {
                    // The icon view is made visible before its drawable is set, and it stays
                    // untouched when iconView is null.
                    imageView.setVisibility(View.VISIBLE)
                    controller.iconView.setImageDrawable(drawable)
                }
            }
        }
        if (params.adapter != null) {
            val layoutInflater = params.inflater
            val listLayout = controller.listLayout
            val recycleListView = layoutInflater.inflate(listLayout, null) as RecycleListView
            // Single-choice lists get the single-choice item layout, and all other lists get the
            // plain list item layout.
            val itemLayout = if (params.isSingleChoice) controller.singleChoiceItemLayout else controller.listItemLayout
            val listAdapter = params.adapter
            controller.adapter = if (listAdapter == null) ChoiceItemAdapter(params.context, itemLayout, android.R.id.text1, null) else listAdapter as ListAdapter
            controller.checkedItem = params.checkedItem
            if (params.onClickListener != null) {
                // The click handler is only attached when a listener exists, and it receives both
                // params and controller.
                recycleListView.setOnItemClickListener(ItemClickHandler(params, controller))
            }
            if (params.isSingleChoice) {
                // 1 is AbsListView.CHOICE_MODE_SINGLE.
                recycleListView.setChoiceMode(1)
            }
            // The inflated list replaces controller.listView only in this adapter branch, so
            // without an adapter listView keeps whatever it held.
            controller.listView = recycleListView
        }
        val charSequence2 = params.view
        if (charSequence2 != null) {
            controller.view = charSequence2
            controller.viewSpacingSpecified = false
        }
        dialog.setCancelable(params.cancelable)
        // Touching outside only cancels when the dialog is cancelable at all.
        if (params.cancelable) {
            dialog.setCanceledOnTouchOutside(true)
        }
        // Any cancel or dismiss listeners on the dialog are cleared, and only the key listener is
        // carried over.
        dialog.setOnCancelListener(null)
        dialog.setOnDismissListener(null)
        val onKeyListener = params.onKeyListener
        if (onKeyListener != null) {
            dialog.setOnKeyListener(onKeyListener)
        }
        return dialog
    }

