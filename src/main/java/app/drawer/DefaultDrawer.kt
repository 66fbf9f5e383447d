/*
 * Erases the source text inside recognised blocks of a page image and draws replacement text
 * fitted into each block. The static wipeExteriorAndDraw works on one block at a time. It crops
 * the block plus a margin and turns enclosed dark pixels solid black when the edge-connected dark
 * area has a plausible size. It then masks the text with Otsu thresholding, inpaints it and draws
 * the patched crop back at the same spot. It also sets each block's isBackgroundBlack, which
 * drawBlock reads to choose its fill and outline colours, so the wipe should run on a block before
 * its text is drawn. drawBlock searches for a text size that fits a padded box and draws with the
 * shared TextPaint in data, restyling it on every call.
 */
package app.drawer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import com.dorterio.mangatranslator.model.tlx.TlxBlockModel
import java.util.Collections
import kotlin.math.max
import kotlin.math.min
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import org.opencv.photo.Photo

/**
 * Draws translated text into recognised blocks. value is the base text size (see
 * computeMedianSize) and data the TextPaint that drawBlock draws with. The static
 * wipeExteriorAndDraw erases the original text under each block.
 */
class DefaultDrawer {

    @JvmField
    var value: Int = 0

    @JvmField
    var data: Any? = null


    //BLOCKS PAINT
    constructor(typeface: Typeface?) {
        // Starting at Int.MAX_VALUE means min(value, avgSize) in drawBlock falls back to the
        // block's own size until computeMedianSize finds a usable median.
        this.value = Int.MAX_VALUE
        var blocksPaint = Paint()
        blocksPaint.setColor(Color.WHITE)
        var bubbleOthersPaint: Paint = Paint()
        bubbleOthersPaint.setColor(Color.RED)
        bubbleOthersPaint.setStyle(Paint.Style.STROKE)
        var strokePaint = Paint()
        strokePaint.setColor(Color.GREEN)
        strokePaint.setStyle(Paint.Style.STROKE)
        val textFittingPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textFittingPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD))
        textFittingPaint.setColor(Color.BLACK)
        textFittingPaint.setAntiAlias(true)
        // Bold variant of the given typeface; this paint is stored in data and its size, style,
        // colour and stroke width are reset by every drawBlock call.
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        this.data = textPaint
        textPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD))
        textPaint.setColor(Color.BLACK)
        textPaint.setAntiAlias(true)
        bubbleOthersPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        bubbleOthersPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD))
        bubbleOthersPaint.setColor(Color.WHITE)
        bubbleOthersPaint.setAntiAlias(true)
        blocksPaint = Paint()
        blocksPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD))
        blocksPaint.setStyle(Paint.Style.STROKE)
        blocksPaint.setColor(Color.BLACK)
        blocksPaint.setStrokeJoin(Paint.Join.ROUND)
        blocksPaint.setStrokeCap(Paint.Cap.ROUND)
        blocksPaint.setAntiAlias(true)
        strokePaint = Paint()
        strokePaint.setTypeface(Typeface.create(typeface, Typeface.BOLD))
        strokePaint.setStyle(Paint.Style.STROKE)
        strokePaint.setColor(Color.WHITE)
        strokePaint.setStrokeJoin(Paint.Join.ROUND)
        strokePaint.setStrokeCap(Paint.Cap.ROUND)
        strokePaint.setAntiAlias(true)
    }


    /**
     * Sets the base text size to the median block size,
     * counting only blocks between 0.5% and 8% of the shorter image side.
     */
    fun computeMedianSize(list: List<TlxBlockModel?>, imageWidth: Int, imageHeight: Int) {
        val arrayList = ArrayList<Int>()
        // Example: a 1000x1600 image gives min 1000, so only sizes strictly between 5 and 80
        // count.
        val min = min(imageWidth, imageHeight).toFloat()
        val minSize = (0.005f * min).toInt()
        val maxSize = (min * 0.08f).toInt()
        for (model in list) {
            // Entries must be non-null, since !! throws on a null one.
            val avgSize = model!!.avgSize()
            if (avgSize > minSize && avgSize < maxSize) {
                arrayList.add(avgSize)
            }
        }
        // With no size in range, value keeps its previous setting.
        if (arrayList.isEmpty()) {
            return
        }
        Collections.sort(arrayList)
        // For an even count this takes the upper middle: sizes [10, 20, 30, 40] give index 2, so
        // 30.
        this.value = arrayList.get(arrayList.size / 2)
    }



    fun drawBlock(
        block: TlxBlockModel,
        imageWidth: Int,
        imageHeight: Int,
        str: String,
        canvas: Canvas,
        isMangaJp: Boolean
    ) {
        val isVertical = block.isVertical()
        val boundingBox = block.getBoundingBox()
        val insetedBoundingBox = Rect(boundingBox)
        // Adding a zero-width space after each hyphen gives the layout a break point there. The
        // trim predicate strips spaces and control characters at both ends.
        val text = str.replace("-", "-\u200B").trim { it <= ' ' }
        // Words split on whitespace or the inserted zero-width spaces; only the widest one is
        // used, to bound the text size by width.
        val split = text.split("[\\s\u200B]+".toRegex()).dropLastWhile {
            it.isEmpty()
        }.toTypedArray()
        var avgSize = block.avgSize()
        val width = block.width()
        val height = block.height()
        val heightFloat = height.toFloat()
        val aspectRatio = heightFloat / width
        if (isMangaJp) {
            // Japanese pages start from 80% of the block size, for example 30 becomes 24.
            avgSize = (block.avgSize() * 0.8).toInt()
        }
        if (isVertical && isMangaJp) {
            // Tall vertical columns are widened to 75% of their height. Example: a 40x200 block
            // gives targetWidth 150 and grow 55 on each side, so it becomes 150 wide.
            if (aspectRatio > 1.5f) {
                Log.d("DefaultDrawer", "drawBlock2: aspecRatio lul $str")
                val targetWidth = (heightFloat * 0.75f).toInt()
                if (targetWidth > width) {
                    val grow = (targetWidth - width) / 2
                    insetedBoundingBox.left -= grow
                    insetedBoundingBox.right += grow
                }
            } else {
                // The negative inset grows the box by 25% of its shorter side on all four sides.
                val expand = -(min(width, height) * 0.25).toInt()
                insetedBoundingBox.inset(expand, expand)
            }
            insetedBoundingBox.left = max(0, insetedBoundingBox.left)
            insetedBoundingBox.right = min(imageWidth, insetedBoundingBox.right)
            val padY = (min(width, height) * 0.2).toInt()
            insetedBoundingBox.top = max(1, insetedBoundingBox.top - padY)
            insetedBoundingBox.bottom = min(imageHeight, insetedBoundingBox.bottom + padY)
        } else {
            // Other blocks only gain height, 40% of the shorter side on top and bottom; a 300x60
            // block gains 24 px each way.
            val padY = (min(width, height) * 0.4).toInt()
            insetedBoundingBox.top = max(1, insetedBoundingBox.top - padY)
            insetedBoundingBox.bottom = min(imageHeight, insetedBoundingBox.bottom + padY)
        }
        val bubbleRect = block.bubbleRect
        if (bubbleRect != null) {
            // Kecilkan insetedBoundingBox agar berada di dalam balon
            val insetX = (bubbleRect.width() * 0.075f).toInt()
            val insetY = (bubbleRect.height() * 0.075f).toInt()

            insetedBoundingBox.left = max(insetedBoundingBox.left, bubbleRect.left + insetX)
            insetedBoundingBox.top = max(insetedBoundingBox.top, bubbleRect.top + insetY)
            insetedBoundingBox.right = min(insetedBoundingBox.right, bubbleRect.right - insetX)
            insetedBoundingBox.bottom = min(insetedBoundingBox.bottom, bubbleRect.bottom - insetY)
        }
        val width2 = insetedBoundingBox.right - insetedBoundingBox.left
        val height2 = insetedBoundingBox.bottom - insetedBoundingBox.top
        // Fallback size, used only if no size in the search fits.
        var min = min(this.value, avgSize).toFloat()
        val textPaint = TextPaint().also {
            it.isAntiAlias = true
        }
        // Longest word at the default text size; stays empty when no word has a positive width
        val longest = split.map { textPaint.measureText(it) to it }.maxByOrNull { it.first }
            ?.takeIf { it.first > 0f } ?: Pair(0f, "")

        // Binary search for the largest text size that fits the box
        var high = 300.0f
        // The search covers every size from 1 px, so a text that does not fit at the capped block
        // size is made smaller. Only if not even 1 px fits does min keep that block size.
        var low = 1.0f
        // Steps of 1 px. min holds the last size whose layout fit the box height.
        while (low <= high) {
            // mid need not be whole; the first step is (1 + 300) / 2 = 150.5.
            val mid = (low + high) / 2.0f
            textPaint.textSize = mid

            // Rejects sizes at which the widest word would take more than 80% of the box width, so
            // no single word has to be broken across lines.
            if (textPaint.measureText(longest.second) > width2 * 0.8) {
                high = mid - 1.0f
                continue
            }
            val staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width2)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setLineSpacing(0.0f, 1.15f)
                .setIncludePad(false).also {
                    it.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                    it.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
                }.build()
            // Width is handled by wrapping at width2, so a size is accepted only by whether the
            // wrapped height fits.
            if (staticLayout.height.toFloat() <= height2) {
                low = mid + 1.0f
                min = mid
            } else {
                high = mid - 1.0f
            }
        }
        // Shrinks and truncates the found size. A result of 24 gives 19 on Japanese pages (19.2)
        // and 22 elsewhere (22.8).
        var textSize = (min * (if (isMangaJp) 0.8 else 0.95)).toInt().toFloat()
        // data always holds the TextPaint set in the constructor.
        val textPaint3 = data as TextPaint
        textPaint3.textSize = textSize
        val newStaticLayout = StaticLayout.Builder.obtain(
            text,
            0,
            text.length,
            textPaint3,
            insetedBoundingBox.right - insetedBoundingBox.left
        )
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .setLineSpacing(0.0f, 1.15f)
            .setIncludePad(false)
            .also {
                it.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                it.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
            }.build()

        // save and restore undo the translate, so later drawing on the same canvas is unaffected.
        canvas.save()
        // Centres the layout vertically in the box. A box 100 high at top 40 with a 60 high layout
        // gives an offset of 20 + 40 = 60; ALIGN_CENTER handles the horizontal centring.
        val offsetY =
            ((insetedBoundingBox.bottom - insetedBoundingBox.top).toFloat() - newStaticLayout.height.toFloat()) / 2.0f + insetedBoundingBox.top.toFloat()
        canvas.translate(insetedBoundingBox.left.toFloat(), offsetY)
        // The outline is 5% of the text size, so 20 px text gets a 1 px stroke.
        textPaint3.strokeWidth = (textSize * 0.05).toFloat()

        textPaint3.style = Paint.Style.STROKE
        // The outline takes the background's colour and the fill, drawn second over it, the
        // opposite colour. Only the outer part of the stroke stays visible, as a halo.
        if (block.isBackgroundBlack) {
            textPaint3.color = Color.BLACK
        } else {
            textPaint3.color = Color.WHITE
        }

        textPaint3.strokeJoin = Paint.Join.ROUND
        textPaint3.strokeCap = Paint.Cap.ROUND

        newStaticLayout.draw(canvas)
        textPaint3.style = Paint.Style.FILL
        if (block.isBackgroundBlack) {
            textPaint3.color = Color.WHITE
        } else {
            textPaint3.color = Color.BLACK
        }
        // The stroke width is cleared so the shared paint's next use starts from a plain fill.
        textPaint3.strokeWidth = 0.0f
        newStaticLayout.draw(canvas)
        canvas.restore()
    }


    companion object {
        @JvmStatic
        fun wipeExteriorAndDraw(original: Bitmap, blockModels: ArrayList<TlxBlockModel>, canvas: Canvas, isMangaJp: Boolean) {
            for (m in blockModels) {
                // Example: a 200x50 block on a non-Japanese page gets a 5 px margin.
                val margin = if (!isMangaJp) { // Hanya non-Jepang
                    (min(m.width(), m.height()) * 0.10).toInt() // 10% ukuran block
                } else {
                    0 // Jepang: gak ada margin, langsung wipe sesuai bounding box
                }

                val box = Rect(m.boundingBox)
                // The edges are clamped to the bitmap so that createBitmap receives a region
                // inside original.
                box.left = max(1, box.left - margin)
                box.top = max(1, box.top - margin)
                box.right = min(original.width, box.right + margin)
                box.bottom = min(original.height, box.bottom + margin)

                val crop = Bitmap.createBitmap(original, box.left, box.top, box.width(), box.height())

                // Konversi ke Mat
                val mat = Mat()
                org.opencv.android.Utils.bitmapToMat(crop, mat)

                // An untouched copy; later only masked pixels of it are replaced, so the
                // blackening done on mat never reaches the output outside the mask.
                val originalMat = mat.clone()

                // Mask frame berbasis flood fill dari tepi
                run {
                    val h = mat.rows()
                    val w = mat.cols()
                    val total = h * w

                    val gray = Mat()
                    Imgproc.cvtColor(mat, gray, Imgproc.COLOR_RGBA2GRAY)
                    val th = Mat()
                    // Pixels brighter than 220 become 255; the inversion below marks everything
                    // else, the darker pixels.
                    Imgproc.threshold(gray, th, 220.0, 255.0, Imgproc.THRESH_BINARY)

                    val mask = Mat()
                    Core.bitwise_not(th, mask) // invert binary

                    // flood fill dari 4 tepi
                    val ffMask = Mat.zeros(h + 2, w + 2, CvType.CV_8UC1)
                    // floodFill returns the number of pixels it repainted, so this sums the dark
                    // area connected to the crop edge.
                    var countFill = 0
                    with(ffMask) {
                        // top & bottom
                        for (x in 0 until w) {
                            // A seed is filled only while it is still 255. Filled pixels become 0,
                            // so each edge-connected region is counted once.
                            if (mask.get(0, x)[0].toInt() == 255)
                                countFill += Imgproc.floodFill(mask, ffMask, Point(x.toDouble(), 0.0), Scalar(0.0))
                            if (mask.get(h - 1, x)[0].toInt() == 255)
                                countFill += Imgproc.floodFill(mask, ffMask, Point(x.toDouble(), (h - 1).toDouble()), Scalar(0.0))
                        }
                        // left & right
                        for (y in 0 until h) {
                            if (mask.get(y, 0)[0].toInt() == 255)
                                countFill += Imgproc.floodFill(mask, ffMask, Point(0.0, y.toDouble()), Scalar(0.0))
                            if (mask.get(y, w - 1)[0].toInt() == 255)
                                countFill += Imgproc.floodFill(mask, ffMask, Point((w - 1).toDouble(), y.toDouble()), Scalar(0.0))
                        }
                    }

                    // guard: flood fill minimal 2% dan <85% total
                    val touchRatioMin = 0.02
                    val touchRatioMax = 0.85
                    // Example: a 100x50 crop, total 5000, is changed only when the fill lies
                    // strictly between 100 and 4250 pixels.
                    if (countFill > touchRatioMin * total && countFill < total * touchRatioMax) {
                        // buat mask hitam
                        val blackMask = Mat()
                        // After the fills, the nonzero pixels are the dark ones not connected to
                        // the crop edge; these are set to opaque black in mat.
                        Core.compare(mask, Scalar(0.0), blackMask, Core.CMP_NE)
                        // paint hitam area yang ditandai mask
                        mat.setTo(Scalar(0.0, 0.0, 0.0, 255.0), blackMask)

                        blackMask.release()
                        Log.d("DefaultDrawer", "wipeExteriorViaFlood: wiped, filled=$countFill/${total}")
                    } else {
                        Log.d("DefaultDrawer", "wipeExteriorViaFlood: skip, filled=$countFill/${total}")
                    }

                    mask.release()
                    th.release()
                    gray.release()
                    ffMask.release()
                }

                // Mask teks pakai thresholding
                val gray = Mat()
                Imgproc.cvtColor(mat, gray, Imgproc.COLOR_RGBA2GRAY)
                val mask = Mat()
                // With THRESH_OTSU and no other type flag, OpenCV picks the threshold itself in
                // binary mode, so pixels above it become 255.
                Imgproc.threshold(gray, mask, 0.0, 255.0, Imgproc.THRESH_OTSU)
                val total = mask.rows() * mask.cols()
                val fgPixels = Core.countNonZero(mask)

                // Deteksi background putih atau hitam
                if (fgPixels > total * 0.55) {
                    Core.bitwise_not(mask, mask) // Invert kalau background putih
                    m.isBackgroundBlack = false
                } else {
                    m.isBackgroundBlack = true
                }

                // Dilate
                val kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(3.0, 3.0))
                // The 3x3 kernel grows each marked region by one pixel, so the mask also covers
                // the anti-aliased rims of the glyphs.
                Imgproc.dilate(mask, mask, kernel)


                // Inpaint
                val dst = Mat()
                val bgr = Mat()
                // inpaint takes 8-bit 1- or 3-channel images, so the alpha channel is dropped here
                // and restored afterwards.
                Imgproc.cvtColor(mat, bgr, Imgproc.COLOR_RGBA2BGR)
                // Masked pixels are filled from their surroundings within a radius of 3 px, using
                // the Telea method.
                Photo.inpaint(bgr, mask, dst, 3.0, Photo.INPAINT_TELEA)

                // Convert kembali ke RGBA
                val rgb = Mat()
                Imgproc.cvtColor(dst, rgb, Imgproc.COLOR_BGR2RGBA)

                // Copy ke mat asli
                rgb.copyTo(originalMat, mask)

                // Convert ke bitmap dan draw
                val bitmap = Bitmap.createBitmap(originalMat.cols(), originalMat.rows(), Bitmap.Config.ARGB_8888)
                org.opencv.android.Utils.matToBitmap(originalMat, bitmap)

                // Release
                gray.release()
                mask.release()
                kernel.release()
                dst.release()
                bgr.release()
                rgb.release()
                mat.release()
                originalMat.release()

                // The patch is drawn at the box origin, so it lines up with its source only if the
                // canvas uses the original bitmap's coordinates.
                canvas.drawBitmap(
                    bitmap,
                    box.left.toFloat(),
                    box.top.toFloat(),
                    null
                )
            }
        }
    }
}
