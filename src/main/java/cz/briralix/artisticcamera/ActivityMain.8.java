package cz.briralix.artisticcamera;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.briralix.artisticcamera.data.DataContainer;
import cz.briralix.artisticcamera.data.TmpPixelContainer;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.filters.FilterBitmapCombination;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.settings.Settings;
import cz.briralix.artisticcamera.version.Version;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMain extends AppCompatActivity {

	private static final int POINT_CLICK_NOT_FOUND = 0;
	private static final int POINT_CLICK_LEFT_TOP = 1;
	private static final int POINT_CLICK_TOP_CENTER = 2;
	private static final int POINT_CLICK_TOP_RIGHT = 3;
	private static final int POINT_CLICK_RIGHT_CENTER = 4;
	private static final int POINT_CLICK_BOTTOM_RIGHT = 5;
	private static final int POINT_CLICK_BOTTOM_CENTER = 6;
	private static final int POINT_CLICK_BOTTOM_LEFT = 7;
	private static final int POINT_CLICK_LEFT_CENTER = 8;
	/**
	 * Kept apart from the 0..8 handle values so the centre can be tested separately before the
	 * switch.
	 */
	private static final int POINT_CLICK_CENTER = 20;

	private EnumFilters mActualFilter = EnumFilters.NONE;
	/**
	 * Scales the touch radius and the minimum trim size in findAndSetNearestPoint.
	 */
	private int mShorterSide;

	// lite version of application variables
	private boolean mLockedModification = false;
	private boolean mLockedBrushSize = false;
	private boolean mLockedPixelSize = false;
	private boolean mLockedNegative = false;

	/**
	 * Trim box in image pixels; X1/Y1 is the top-left corner and X2/Y2 the bottom-right, both
	 * inclusive after clamping.
	 */
	private int mTrimX1;
	private int mTrimX2;
	private int mTrimY1;
	private int mTrimY2;
	private float mBlendRatio = 1.0f;

	private Timer mFiltersTimer;

	/**
	 * Cancelling the timer from inside its own task also stops any later runs scheduled on it.
	 */
	class AutoHideFilters extends TimerTask {

		@Override
		public void run() {
			mFiltersTimer.cancel();
		}
	}

	/**
	 * Picks the trim handle nearest the touch, moves it or the whole box, and returns which handle
	 * was taken. The result is POINT_CLICK_NOT_FOUND when no handle lies within a fifth of
	 * mShorterSide; the box is then only clamped.
	 */
	private int findAndSetNearestPoint(int pointClickX, int pointClickY){
		int selectedPoint = POINT_CLICK_NOT_FOUND;

		int centerX = (mTrimX2-mTrimX1)/2+mTrimX1;
		int centerY = (mTrimY2-mTrimY1)/2+mTrimY1;
		int centerXdiff = (mTrimX2-mTrimX1)/2;
		int centerYdiff = (mTrimY2-mTrimY1)/2;

		int imageSizeX = Image.getInstance().getWidth();
		int imageSizeY = Image.getInstance().getHeight();

		// A handle counts only if strictly closer than this. With mShorterSide 1000, a touch must
		// land within 199 pixels.
		int tmpApproxMinimalDiff = mShorterSide/5;

		int tmpDiffX = Math.abs(mTrimX1-pointClickX);
		int tmpDiffY = Math.abs(mTrimY1-pointClickY);
		// The int cast truncates the distance: dx 3 and dy 5 give sqrt(34), about 5.83, stored as
		// 5.
		int tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		// The strict comparison keeps the first of two equally near handles, so the checking order
		// acts as the tie-break.
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_LEFT_TOP;
		}

		tmpDiffX = Math.abs(centerX-pointClickX);
		tmpDiffY = Math.abs(mTrimY1-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_TOP_CENTER;
		}

		tmpDiffX = Math.abs(mTrimX2-pointClickX);
		tmpDiffY = Math.abs(mTrimY1-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_TOP_RIGHT;
		}

		tmpDiffX = Math.abs(mTrimX2-pointClickX);
		tmpDiffY = Math.abs(centerY-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_RIGHT_CENTER;
		}

		tmpDiffX = Math.abs(mTrimX2-pointClickX);
		tmpDiffY = Math.abs(mTrimY2-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_BOTTOM_RIGHT;
		}

		tmpDiffX = Math.abs(centerX-pointClickX);
		tmpDiffY = Math.abs(mTrimY2-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_BOTTOM_CENTER;
		}

		tmpDiffX = Math.abs(mTrimX1-pointClickX);
		tmpDiffY = Math.abs(mTrimY2-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_BOTTOM_LEFT;
		}

		tmpDiffX = Math.abs(mTrimX1-pointClickX);
		tmpDiffY = Math.abs(centerY-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			tmpApproxMinimalDiff = tmpDiff;
			selectedPoint = POINT_CLICK_LEFT_CENTER;
		}

		// The centre is tested last, so it wins only when it is strictly nearer than every corner
		// and edge midpoint. It does not update the running minimum because nothing follows it.
		tmpDiffX = Math.abs(centerX - pointClickX);
		tmpDiffY = Math.abs(centerY-pointClickY);
		tmpDiff = (int) Math.sqrt(tmpDiffX*tmpDiffX+tmpDiffY*tmpDiffY);
		if (tmpApproxMinimalDiff > tmpDiff) {
			selectedPoint = POINT_CLICK_CENTER;
		}

		// A centre touch moves the box without resizing it. Each axis moves only if the whole box
		// stays inside the image on that axis. With x 100..500 and a touch at 320, the box becomes
		// 120..520, which needs an image at least 521 pixels wide.
		if (selectedPoint == POINT_CLICK_CENTER) {
			int tmpX1 = pointClickX - centerXdiff;
			int tmpX2 = pointClickX + centerXdiff;
			int tmpY1 = pointClickY - centerYdiff;
			int tmpY2 = pointClickY + centerYdiff;
			if ((tmpX1 >= 0) && (tmpX2 < imageSizeX)) {
				mTrimX1 = tmpX1;
				mTrimX2 = tmpX2;
			}
			if ((tmpY1 >= 0) && (tmpY2 < imageSizeY)) {
				mTrimY1 = tmpY1;
				mTrimY2 = tmpY2;
			}
		} else {
			// An edge handle moves to 18 pixels outside the touch, and only if checkNewValue
			// allows the resulting width or height.
			switch (selectedPoint) {
				case POINT_CLICK_NOT_FOUND:
					break;
				case POINT_CLICK_LEFT_TOP:
					if (checkNewValue(pointClickX, mTrimX2)) {
						mTrimX1 = pointClickX-18;
					}
					if (checkNewValue(pointClickY, mTrimY2)) {
						mTrimY1 = pointClickY-18;
					}
					break;
				case POINT_CLICK_TOP_CENTER:
					if (checkNewValue(pointClickY, mTrimY2)) {
						mTrimY1 = pointClickY-18;
					}
					break;
				case POINT_CLICK_TOP_RIGHT:
					if (checkNewValue(mTrimX1, pointClickX)) {
						mTrimX2 = pointClickX+18;
					}
					if (checkNewValue(pointClickY, mTrimY2)) {
						mTrimY1 = pointClickY-18;
					}
					break;
				case POINT_CLICK_RIGHT_CENTER:
					if (checkNewValue(mTrimX1, pointClickX)) {
						mTrimX2 = pointClickX+18;
					}
					break;
				case POINT_CLICK_BOTTOM_RIGHT:
					if (checkNewValue(mTrimX1, pointClickX)) {
						mTrimX2 = pointClickX+18;
					}
					if (checkNewValue(mTrimY1, pointClickY)) {
						mTrimY2 = pointClickY + 18;
					}
					break;
				case POINT_CLICK_BOTTOM_CENTER:
					if (checkNewValue(mTrimY1, pointClickY)) {
						mTrimY2 = pointClickY + 18;
					}
					break;
				case POINT_CLICK_BOTTOM_LEFT:
					if (checkNewValue(pointClickX, mTrimX2)) {
						mTrimX1 = pointClickX-18;
					}
					if (checkNewValue(mTrimY1, pointClickY)) {
						mTrimY2 = pointClickY + 18;
					}
					break;
				case POINT_CLICK_LEFT_CENTER:
					if (checkNewValue(pointClickX, mTrimX2)) {
						mTrimX1 = pointClickX-18;
					}
					break;
			}
		}

		// Whatever happened above, the trim box ends within 0..width-1 and 0..height-1, so an edge
		// pushed 18 pixels past the border is pulled back.
		mTrimX1 = Math.max(mTrimX1, 0);
		mTrimY1 = Math.max(mTrimY1, 0);
		mTrimX2 = Math.min(mTrimX2, imageSizeX - 1);
		mTrimY2 = Math.min(mTrimY2, imageSizeY - 1);

		return selectedPoint;
	}

	/**
	 * Drops the chosen filter and shows the unfiltered bitmap again. The lite variant instead
	 * resets the processed bitmap and keeps mActualFilter.
	 */
	private void cancelProcess() {
		hideAllFilterParameters();
		hideFilters();
		mActualFilter = EnumFilters.NONE;
		ImageView img = (ImageView) findViewById(R.id.filter_main_preview);
		img.setImageBitmap(Image.getInstance().getBitmap());
		hideAll();
		resetLocked();                                                   // locked lite version of application
	}

	private void cancelProcessLite() {
		hideAllFilterParameters();
		hideFilters();
		Image.getInstance().resetProcessedBitmap();
		hideAll();
		resetLocked();                                                   // locked lite version of application
	}

	private void showFilter() {
		ImageButton btn = (ImageButton) findViewById(R.id.main_filter_process);
		btn.setVisibility(View.VISIBLE);
		btn = (ImageButton) findViewById(R.id.main_filter_cancel);
		btn.setVisibility(View.VISIBLE);
	}

	private void showVideoProcess() {
		ImageButton btn = (ImageButton) findViewById(R.id.main_filter_process_video);
		btn.setVisibility(View.VISIBLE);
	}

	private void showUndo() {
		ImageButton btn = (ImageButton) findViewById(R.id.main_filter_undo);
		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the process, cancel, undo and video buttons together; showFilter, showUndo and
	 * showVideoProcess bring them back one at a time.
	 */
	private void hideAll() {
		ImageButton btn = (ImageButton) findViewById(R.id.main_filter_process);
		btn.setVisibility(View.GONE);
		btn = (ImageButton) findViewById(R.id.main_filter_cancel);
		btn.setVisibility(View.GONE);
		btn = (ImageButton) findViewById(R.id.main_filter_undo);
		btn.setVisibility(View.GONE);
		btn = (ImageButton) findViewById(R.id.main_filter_process_video);
		btn.setVisibility(View.GONE);
	}

	/**
	 * Accepts a new edge only when the gap to the opposite edge is at least both half of
	 * mShorterSide and 256 pixels. The argument order does not matter because only the absolute
	 * difference is used. With mShorterSide 800, a gap of 399 is refused and 400 is accepted.
	 */
	private boolean checkNewValue(int constantValue, int variableValue) {
		if (Math.abs(variableValue-constantValue) < (mShorterSide/2)) return false;
		if (Math.abs(variableValue-constantValue) >= 256) return true;
		else return false;
	}

	/**
	 * Locks matter only in the free version, where any single lock flag is enough.
	 */
	private boolean isLocked() {
		if (Version.getInstance().isFree()) {
			if (mLockedModification) return true;
			if (mLockedBrushSize) return true;
			if (mLockedPixelSize) return true;
			if (mLockedNegative) return true;
		}

		return false;
	}

	/**
	 * Hides the watermark in every version, unlike setWatermark, which touches it only in the free
	 * version.
	 */
	private void resetLocked() {
		RelativeLayout lay;
		lay = (RelativeLayout) findViewById(R.id.filter_main_free_watermark);
			lay.setVisibility(View.GONE);

		mLockedModification = false;
		mLockedBrushSize = false;
		mLockedPixelSize = false;
		mLockedNegative = false;
	}

	/**
	 * Hides the watermark first, then shows it again if any lock flag is set, so clearing all
	 * flags always removes it.
	 */
	private void setWatermark() {
		if (Version.getInstance().isFree()) {
			RelativeLayout lay;
			lay = (RelativeLayout) findViewById(R.id.filter_main_free_watermark);
			lay.setVisibility(View.GONE);

			if (mLockedModification) lay.setVisibility(View.VISIBLE);
			if (mLockedBrushSize) lay.setVisibility(View.VISIBLE);
			if (mLockedPixelSize) lay.setVisibility(View.VISIBLE);
			if (mLockedNegative) lay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears both layer selection flags in Settings; the buttons update only on the next render
	 * call.
	 */
	private void disableSelectionLayerSelection() {
		Settings.getInstance().setSelectionLayer1(false);
		Settings.getInstance().setSelectionLayer2(false);
	}

	private void renderSelectionLayerSelectionButtons() {
		if (!DataContainer.getInstance().isVideoProcessing() && !Settings.getInstance().isHideAddSelectionLayer()) {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selection_add);
			btn.setVisibility(View.VISIBLE);
		} else {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selection_add);
			btn.setVisibility(View.GONE);
		}


		if (Settings.getInstance().isSelectionLayerCreated1()) {
			if (Settings.getInstance().isSelected_SelectionLayer1()) {
				ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selected_1);
				btn.setVisibility(View.VISIBLE);
				btn = (ImageButton) findViewById(R.id.main_filter_unselected_1);
				btn.setVisibility(View.GONE);
			} else {
				ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selected_1);
				btn.setVisibility(View.GONE);
				btn = (ImageButton) findViewById(R.id.main_filter_unselected_1);
				btn.setVisibility(View.VISIBLE);
			}
		} else {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selected_1);
			btn.setVisibility(View.GONE);
			btn = (ImageButton) findViewById(R.id.main_filter_unselected_1);
			btn.setVisibility(View.GONE);
		}

		if (Settings.getInstance().isSelectionLayerCreated2()) {
			if (Settings.getInstance().isSelected_SelectionLayer2()) {
				ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selected_2);
				btn.setVisibility(View.VISIBLE);
				btn = (ImageButton) findViewById(R.id.main_filter_unselected_2);
				btn.setVisibility(View.GONE);
			} else {
				ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selected_2);
				btn.setVisibility(View.GONE);
				btn = (ImageButton) findViewById(R.id.main_filter_unselected_2);
				btn.setVisibility(View.VISIBLE);
			}
		} else {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selected_2);
			btn.setVisibility(View.GONE);
			btn = (ImageButton) findViewById(R.id.main_filter_unselected_2);
			btn.setVisibility(View.GONE);
		}

		// The edit button appears only when exactly one created layer is selected. With both or
		// neither selected it is hidden.
		if (Settings.getInstance().isSelectionLayerCreated1() &&
				Settings.getInstance().isSelected_SelectionLayer1() &&
				(!Settings.getInstance().isSelectionLayerCreated2() || !Settings.getInstance().isSelected_SelectionLayer2())) {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selection_edit);
			btn.setVisibility(View.VISIBLE);
		} else if (Settings.getInstance().isSelectionLayerCreated2() &&
				Settings.getInstance().isSelected_SelectionLayer2() &&
				(!Settings.getInstance().isSelectionLayerCreated1() || !Settings.getInstance().isSelected_SelectionLayer1())) {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selection_edit);
			btn.setVisibility(View.VISIBLE);
		} else {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selection_edit);
			btn.setVisibility(View.GONE);
		}

		// Must run after the add button's first visibility pass. Once both layers exist it hides
		// that button, whatever that pass decided.
		if (Settings.getInstance().isSelectionLayerCreated1() &&
				Settings.getInstance().isSelectionLayerCreated2()) {
			ImageButton btn = (ImageButton) findViewById(R.id.main_filter_selection_add);
			btn.setVisibility(View.GONE);
		}

	}

	/**
	 * A blend ratio above 0.95 is shown at full strength (1.0) through the processed bitmap.
	 * Anything lower goes through the blended bitmap.
	 */
	private void showImage() {
		ImageView img = (ImageView) findViewById(R.id.filter_main_preview);
		int sizeX = Image.getInstance().getWidth();
		int sizeY = Image.getInstance().getHeight();

		if (mBlendRatio > 0.95f) {
			// Both selection layers selected use the two-mask overload. With one selected, only
			// that mask is applied. With none selected, the filter output is copied straight in.
			if (Settings.getInstance().isSelectionLayerCreated1() &&
					Settings.getInstance().isSelected_SelectionLayer1() &&
					Settings.getInstance().isSelectionLayerCreated2() &&
					Settings.getInstance().isSelected_SelectionLayer2()) {
				// The count is width times height: a 1920x1080 image gives 2073600 pixels. The
				// stride passed to setPixels is the width, so the arrays are row-major with no
				// padding.
				FilterBitmapCombination.blend2BitmapsWithMask(FilterProcessImage.getInstance().getInputPixels(),
						FilterProcessImage.getInstance().getOutputPixels(),
						TmpPixelContainer.getInstance().getPixels(),
						sizeX * sizeY,
						Image.getInstance().getSelectionLayer1Array(),
						Image.getInstance().getSelectionLayer2Array(), 1.0f);
				Image.getInstance().getProcessedBitmap().setPixels(TmpPixelContainer.getInstance().getPixels(), 0, sizeX, 0, 0, sizeX, sizeY);
			} else if (Settings.getInstance().isSelectionLayerCreated1() &&
					Settings.getInstance().isSelected_SelectionLayer1()) {
				FilterBitmapCombination.blend2BitmapsWithMask(FilterProcessImage.getInstance().getInputPixels(),
						FilterProcessImage.getInstance().getOutputPixels(),
						TmpPixelContainer.getInstance().getPixels(),
						sizeX * sizeY,
						Image.getInstance().getSelectionLayer1Array(), 1.0f);
				Image.getInstance().getProcessedBitmap().setPixels(TmpPixelContainer.getInstance().getPixels(), 0, sizeX, 0, 0, sizeX, sizeY);
			} else if (Settings.getInstance().isSelectionLayerCreated2() &&
					Settings.getInstance().isSelected_SelectionLayer2()) {
				FilterBitmapCombination.blend2BitmapsWithMask(
						FilterProcessImage.getInstance().getInputPixels(),
						FilterProcessImage.getInstance().getOutputPixels(),
						TmpPixelContainer.getInstance().getPixels(),
						sizeX*sizeY,
						Image.getInstance().getSelectionLayer2Array(), 1.0f);
				Image.getInstance().getProcessedBitmap().setPixels(TmpPixelContainer.getInstance().getPixels(), 0, sizeX, 0, 0, sizeX, sizeY);
			} else {
				Image.getInstance().getProcessedBitmap().setPixels(FilterProcessImage.getInstance().getOutputPixels(), 0, sizeX, 0, 0, sizeX, sizeY);
			}
			img.setImageBitmap(Image.getInstance().getProcessedBitmap());
		} else {
			// The blended bitmap is created lazily. If it is still null afterwards, the preview is
			// left unchanged.
			if (Image.getInstance().getBlendedBitmap() == null || Image.getInstance().getBlendedArray() == null)
				Image.getInstance().createBlendedBitmap();
			if (Image.getInstance().getBlendedBitmap() != null && Image.getInstance().getBlendedArray() != null) {
				if (Settings.getInstance().isSelectionLayerCreated1() &&
						Settings.getInstance().isSelected_SelectionLayer1() &&
						Settings.getInstance().isSelectionLayerCreated2() &&
						Settings.getInstance().isSelected_SelectionLayer2()) {
					FilterBitmapCombination.blend2BitmapsWithMask(
							FilterProcessImage.getInstance().getInputPixels(),
							FilterProcessImage.getInstance().getOutputPixels(),
							Image.getInstance().getBlendedArray(),
							sizeX * sizeY,
							Image.getInstance().getSelectionLayer1Array(),
							Image.getInstance().getSelectionLayer2Array(),
							mBlendRatio);
				} else if (Settings.getInstance().isSelectionLayerCreated1() &&
						Settings.getInstance().isSelected_SelectionLayer1()) {
					FilterBitmapCombination.blend2BitmapsWithMask(
							FilterProcessImage.getInstance().getInputPixels(),
							FilterProcessImage.getInstance().getOutputPixels(),
							Image.getInstance().getBlendedArray(),
							sizeX*sizeY,
							Image.getInstance().getSelectionLayer1Array(),
							mBlendRatio);
				} else if (Settings.getInstance().isSelectionLayerCreated2() &&
						Settings.getInstance().isSelected_SelectionLayer2()) {
					FilterBitmapCombination.blend2BitmapsWithMask(
							FilterProcessImage.getInstance().getInputPixels(),
							FilterProcessImage.getInstance().getOutputPixels(),
							Image.getInstance().getBlendedArray(),
							sizeX*sizeY,
							Image.getInstance().getSelectionLayer2Array(),
							mBlendRatio);
				} else {
					FilterBitmapCombination.blend2Bitmaps(
							FilterProcessImage.getInstance().getInputPixels(),
							FilterProcessImage.getInstance().getOutputPixels(),
							Image.getInstance().getBlendedArray(),
							sizeX*sizeY,
							mBlendRatio);
				}
				Image.getInstance().getBlendedBitmap().setPixels(Image.getInstance().getBlendedArray(), 0, sizeX, 0, 0, sizeX, sizeY);
				img.setImageBitmap(Image.getInstance().getBlendedBitmap());
			}
		}

	}

	/**
	 * Returns at once unless the ratio is below 1.0. Unlike the 0.95 cut-off in showImage, a ratio
	 * such as 0.97 is blended here.
	 */
	private void showBlendendImage() {
		if (!(mBlendRatio < 1.0f)) return;
		ImageView img = (ImageView) findViewById(R.id.filter_main_preview);
		int sizeX = Image.getInstance().getWidth();
		int sizeY = Image.getInstance().getHeight();
		if (Image.getInstance().getBlendedBitmap() == null || Image.getInstance().getBlendedArray() == null)
			Image.getInstance().createBlendedBitmap();
		if (Image.getInstance().getBlendedBitmap() != null && Image.getInstance().getBlendedArray() != null) {
			if (Settings.getInstance().isSelectionLayerCreated1() &&
					Settings.getInstance().isSelected_SelectionLayer1() &&
					Settings.getInstance().isSelectionLayerCreated2() &&
					Settings.getInstance().isSelected_SelectionLayer2()) {
				FilterBitmapCombination.blend2BitmapsWithMask(
						FilterProcessImage.getInstance().getInputPixels(),
						FilterProcessImage.getInstance().getOutputPixels(),
						Image.getInstance().getBlendedArray(),
						sizeX*sizeY,
						Image.getInstance().getSelectionLayer1Array(),
						Image.getInstance().getSelectionLayer2Array(),
						mBlendRatio);
			} else if (Settings.getInstance().isSelectionLayerCreated1() &&
					Settings.getInstance().isSelected_SelectionLayer1()) {
				FilterBitmapCombination.blend2BitmapsWithMask(
						FilterProcessImage.getInstance().getInputPixels(),
						FilterProcessImage.getInstance().getOutputPixels(),
						Image.getInstance().getBlendedArray(),
						sizeX*sizeY,
						Image.getInstance().getSelectionLayer1Array(),
						mBlendRatio);
			} else if (Settings.getInstance().isSelectionLayerCreated2() &&
					Settings.getInstance().isSelected_SelectionLayer2()) {
				FilterBitmapCombination.blend2BitmapsWithMask(
						FilterProcessImage.getInstance().getInputPixels(),
						FilterProcessImage.getInstance().getOutputPixels(),
						Image.getInstance().getBlendedArray(),
						sizeX*sizeY,
						Image.getInstance().getSelectionLayer2Array(),
						mBlendRatio);
			} else {
				FilterBitmapCombination.blend2Bitmaps(
						FilterProcessImage.getInstance().getInputPixels(),
						FilterProcessImage.getInstance().getOutputPixels(),
						Image.getInstance().getBlendedArray(),
						sizeX*sizeY,
						mBlendRatio);
			}
			Image.getInstance().getBlendedBitmap().setPixels(Image.getInstance().getBlendedArray(), 0, sizeX, 0, 0, sizeX, sizeY);
			img.setImageBitmap(Image.getInstance().getBlendedBitmap());
		}
	}

}
