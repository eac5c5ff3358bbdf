/*
 * Shows, hides or relabels the filter-parameter buttons of the main activity, looking each button
 * up by id through the activity given to the constructor on every call. Each control method takes
 * a select flag: true makes the addressed buttons VISIBLE (or, for the coloring grid, marks them
 * with "X"), false makes them GONE (or clears the mark). An index matching a handled case touches
 * one button, and any other index touches the whole group. Several groups pick between a normal
 * and a locked button by Version.getInstance().isFree() and the filter type. mModificationMax and
 * mVersionMax, set through their setters, cap how far the group-wide branches reach, so they must
 * be set before the matching control call.
 */
package cz.briralix.artisticcamera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cz.briralix.artisticcamera.datatypes.EnumChromaticAberrationMode;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.EnumStrokeLength;
import cz.briralix.artisticcamera.version.Version;

public class MainVisibilityControl {

	/**
	 * Every method resolves its buttons through this activity's findViewById on each call, so no
	 * view references are cached here and the buttons found are always those of the activity's
	 * current layout.
	 */
	private ActivityMain mActivity = null;
	/**
	 * Upper bound for the group-wide branches of controlVariant: with the default 5, variants 1 to
	 * 5 are shown or hidden and variant 6 is left as it is.
	 */
	private int mVersionMax = 5;
	/**
	 * Upper bound for the group-wide branches of controlModification: with the default 4, buttons
	 * 1 to 4 are shown or hidden and button 5 is left untouched.
	 */
	private int mModificationMax = 4;
	
	/**
	 * The activity is stored for later lookups; a null activity makes every later method throw
	 * NullPointerException at its first findViewById.
	 */
	public MainVisibilityControl(ActivityMain activity) {
		mActivity = activity;
	}
	
	/**
	 * Treats theMask as a bit set where bit n (value 1 << n, n from 0 to 13) addresses button n +
	 * 1, and only changes the text, not the visibility. For example, mask 0x05 has bits 0 and 2
	 * set, so buttons 1 and 3 get "X" when selecting or empty text when deselecting. Buttons whose
	 * bit is clear keep their current text, and bits above 0x2000 are ignored.
	 */
	public void controlColoringFilter(boolean theSelect, int theMask) {
		Button button1 = (Button)  mActivity.findViewById(R.id.main_filter_param_color01);
		Button button2 = (Button)  mActivity.findViewById(R.id.main_filter_param_color02);
		Button button3 = (Button)  mActivity.findViewById(R.id.main_filter_param_color03);
		Button button4 = (Button)  mActivity.findViewById(R.id.main_filter_param_color04);
		Button button5 = (Button)  mActivity.findViewById(R.id.main_filter_param_color05);
		Button button6 = (Button)  mActivity.findViewById(R.id.main_filter_param_color06);
		Button button7 = (Button)  mActivity.findViewById(R.id.main_filter_param_color07);
		Button button8 = (Button)  mActivity.findViewById(R.id.main_filter_param_color08);
		Button button9 = (Button)  mActivity.findViewById(R.id.main_filter_param_color09);
		Button button10 = (Button)  mActivity.findViewById(R.id.main_filter_param_color10);
		Button button11 = (Button)  mActivity.findViewById(R.id.main_filter_param_color11);
		Button button12 = (Button)  mActivity.findViewById(R.id.main_filter_param_color12);
		Button button13 = (Button)  mActivity.findViewById(R.id.main_filter_param_color13);
		Button button14 = (Button)  mActivity.findViewById(R.id.main_filter_param_color14);

		// Each bit is tested on its own rather than in an else-if chain, so several buttons can be
		// marked or cleared in one call.
		if (theSelect) {
			if ((theMask & 0x01) == 0x01) {
				button1.setText("X");
			}
			if ((theMask & 0x02) == 0x02) {
				button2.setText("X");
			}
			if ((theMask & 0x04) == 0x04) {
				button3.setText("X");
			}
			if ((theMask & 0x08) == 0x08) {
				button4.setText("X");
			}
			if ((theMask & 0x10) == 0x10) {
				button5.setText("X");
			}
			if ((theMask & 0x20) == 0x20) {
				button6.setText("X");
			}
			if ((theMask & 0x40) == 0x40) {
				button7.setText("X");
			}
			if ((theMask & 0x80) == 0x80) {
				button8.setText("X");
			}
			if ((theMask & 0x100) == 0x100) {
				button9.setText("X");
			}
			if ((theMask & 0x200) == 0x200) {
				button10.setText("X");
			}
			if ((theMask & 0x400) == 0x400) {
				button11.setText("X");
			}
			if ((theMask & 0x800) == 0x800) {
				button12.setText("X");
			}
			if ((theMask & 0x1000) == 0x1000) {
				button13.setText("X");
			}
			if ((theMask & 0x2000) == 0x2000) {
				button14.setText("X");
			}			
		} else {
			// Deselecting clears the text only for the masked buttons; passing 0x3FFF clears all
			// fourteen.
			if ((theMask & 0x01) == 0x01) {
				button1.setText("");
			}
			if ((theMask & 0x02) == 0x02) {
				button2.setText("");
			}
			if ((theMask & 0x04) == 0x04) {
				button3.setText("");
			}
			if ((theMask & 0x08) == 0x08) {
				button4.setText("");
			}
			if ((theMask & 0x10) == 0x10) {
				button5.setText("");
			}
			if ((theMask & 0x20) == 0x20) {
				button6.setText("");
			}
			if ((theMask & 0x40) == 0x40) {
				button7.setText("");
			}
			if ((theMask & 0x80) == 0x80) {
				button8.setText("");
			}
			if ((theMask & 0x100) == 0x100) {
				button9.setText("");
			}
			if ((theMask & 0x200) == 0x200) {
				button10.setText("");
			}
			if ((theMask & 0x400) == 0x400) {
				button11.setText("");
			}
			if ((theMask & 0x800) == 0x800) {
				button12.setText("");
			}
			if ((theMask & 0x1000) == 0x1000) {
				button13.setText("");
			}
			if ((theMask & 0x2000) == 0x2000) {
				button14.setText("");
			}
		}
		
	}
	
	/**
	 * Values 1 to 5 address one vintage button each; any other value, such as 0 or -1, shows or
	 * hides all five at once, which is how a caller resets the whole group.
	 */
	public void controlVintageFilter(boolean theSelect, int theVintageValue) {
		ImageButton vintageButton_1 = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_vintage_1);
		ImageButton vintageButton_2 = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_vintage_2);
		ImageButton vintageButton_3 = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_vintage_3);
		ImageButton vintageButton_4 = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_vintage_4);
		ImageButton vintageButton_5 = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_vintage_5);
		// Only the chosen button changes; showing button 3 does not hide the others, so a caller
		// that wants a single visible choice first hides the group with an out-of-range value.
		if (theSelect) {
			switch(theVintageValue) {
			case 1:
				vintageButton_1.setVisibility(View.VISIBLE);
				break;
			case 2:
				vintageButton_2.setVisibility(View.VISIBLE);
				break;
			case 3:
				vintageButton_3.setVisibility(View.VISIBLE);
				break;
			case 4:
				vintageButton_4.setVisibility(View.VISIBLE);
				break;
			case 5:
				vintageButton_5.setVisibility(View.VISIBLE);
				break;
			default:
				vintageButton_1.setVisibility(View.VISIBLE);
				vintageButton_2.setVisibility(View.VISIBLE);
				vintageButton_3.setVisibility(View.VISIBLE);
				vintageButton_4.setVisibility(View.VISIBLE);
				vintageButton_5.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			switch(theVintageValue) {
			case 1:
				vintageButton_1.setVisibility(View.GONE);
				break;
			case 2:
				vintageButton_2.setVisibility(View.GONE);
				break;
			case 3:
				vintageButton_3.setVisibility(View.GONE);
				break;
			case 4:
				vintageButton_4.setVisibility(View.GONE);
				break;
			case 5:
				vintageButton_5.setVisibility(View.GONE);
				break;
			default:
				vintageButton_1.setVisibility(View.GONE);
				vintageButton_2.setVisibility(View.GONE);
				vintageButton_3.setVisibility(View.GONE);
				vintageButton_4.setVisibility(View.GONE);
				vintageButton_5.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Same scheme as the vintage group: values 1 to 5 address one neo button, and every other
	 * value addresses all five together.
	 */
	public void controlNeoFilter(boolean theSelect, int theNeonValue) {
		ImageButton neoButton_1 = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_neo_1);
		ImageButton neoButton_2 = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_neo_2);
		ImageButton neoButton_3 = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_neo_3);
		ImageButton neoButton_4 = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_neo_4);
		ImageButton neoButton_5 = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_neo_5);
		if (theSelect) {
			switch(theNeonValue) {
			case 1:
				neoButton_1.setVisibility(View.VISIBLE);
				break;
			case 2:
				neoButton_2.setVisibility(View.VISIBLE);
				break;
			case 3:
				neoButton_3.setVisibility(View.VISIBLE);
				break;
			case 4:
				neoButton_4.setVisibility(View.VISIBLE);
				break;
			case 5:
				neoButton_5.setVisibility(View.VISIBLE);
				break;
			default:
				neoButton_1.setVisibility(View.VISIBLE);
				neoButton_2.setVisibility(View.VISIBLE);
				neoButton_3.setVisibility(View.VISIBLE);
				neoButton_4.setVisibility(View.VISIBLE);
				neoButton_5.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			switch(theNeonValue) {
			case 1:
				neoButton_1.setVisibility(View.GONE);
				break;
			case 2:
				neoButton_2.setVisibility(View.GONE);
				break;
			case 3:
				neoButton_3.setVisibility(View.GONE);
				break;
			case 4:
				neoButton_4.setVisibility(View.GONE);
				break;
			case 5:
				neoButton_5.setVisibility(View.GONE);
				break;
			default:
				neoButton_1.setVisibility(View.GONE);
				neoButton_2.setVisibility(View.GONE);
				neoButton_3.setVisibility(View.GONE);
				neoButton_4.setVisibility(View.GONE);
				neoButton_5.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Switching on an enum calls its ordinal, so a null theIntensity throws NullPointerException
	 * instead of reaching the default branch. Any constant other than LOW, MEDIUM or HIGH falls
	 * into the default branch and affects the whole group.
	 */
	public void controlIntensity(boolean theSelect, EnumIntensity3 theIntensity, EnumFilters theFilterType) {
		ImageButton intensityButton_1 = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_intensity_1ow);
		ImageButton intensityButton_2 = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_intensity_medium);
		ImageButton intensityButton_3 = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_intensity_high);
		if (theSelect) {
			switch(theIntensity) {
			case LOW:
				intensityButton_1.setVisibility(View.VISIBLE);
				break;
			case MEDIUM:
				intensityButton_2.setVisibility(View.VISIBLE);
				break;
			case HIGH:
				intensityButton_3.setVisibility(View.VISIBLE);
				break;
			default:
				intensityButton_1.setVisibility(View.VISIBLE);
				// When the whole group is shown, the medium button is skipped for RASTERIZE and
				// CARTOON, so those filters offer only low and high; the hide path still hides all
				// three.
				if ((theFilterType != EnumFilters.RASTERIZE) &&
					(theFilterType != EnumFilters.CARTOON)) {
					intensityButton_2.setVisibility(View.VISIBLE);
				}
				intensityButton_3.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			switch(theIntensity) {
			case LOW:
				intensityButton_1.setVisibility(View.GONE);
				break;
			case MEDIUM:
				intensityButton_2.setVisibility(View.GONE);
				break;
			case HIGH:
				intensityButton_3.setVisibility(View.GONE);
				break;
			default:
				intensityButton_1.setVisibility(View.GONE);
				intensityButton_2.setVisibility(View.GONE);
				intensityButton_3.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Sizes 1, 2 and 3 address the small, middle and large button; any other value addresses all
	 * of them. When showing, the free version swaps the small and large buttons for their locked
	 * counterparts unless the filter is CANVAS, while the middle button is the same in both
	 * versions.
	 */
	public void controlPixelSize(boolean theSelect, int thePixelSize, EnumFilters theFilterType) {
		ImageButton pixelSizeNormalButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_pixel_size_small);
		ImageButton pixelSizeNormalLockedButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_pixel_size_small_lock);
		ImageButton pixelSizeMiddleButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_pixel_size_middle);
		ImageButton pixelSizeLargeButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_pixel_size_large);
		ImageButton pixelSizeLargeLockedButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_pixel_size_large_lock);
		if (theSelect) {
			switch(thePixelSize) {
			case 1:
				// The free check is repeated in each case rather than read once; for example, free
				// with POP_ART and size 3 shows the large locked button, while CANVAS or the full
				// version shows the plain large button.
				if (Version.getInstance().isFree()) {
					if (theFilterType == EnumFilters.CANVAS) {
						pixelSizeNormalButton.setVisibility(View.VISIBLE);
					} else {
						pixelSizeNormalLockedButton.setVisibility(View.VISIBLE);
					}
				} else {
					pixelSizeNormalButton.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				pixelSizeMiddleButton.setVisibility(View.VISIBLE);
				break;
			case 3:
				if (Version.getInstance().isFree()) {
					if (theFilterType == EnumFilters.CANVAS) {
						pixelSizeLargeButton.setVisibility(View.VISIBLE);
					} else {
						pixelSizeLargeLockedButton.setVisibility(View.VISIBLE);
					}
				} else {
					pixelSizeLargeButton.setVisibility(View.VISIBLE);
				}
				break;
			default:
				if (Version.getInstance().isFree()) {
					if (theFilterType == EnumFilters.CANVAS) {
						pixelSizeNormalButton.setVisibility(View.VISIBLE);
					} else {
						pixelSizeNormalLockedButton.setVisibility(View.VISIBLE);
					}
				} else {
					pixelSizeNormalButton.setVisibility(View.VISIBLE);
				}
				pixelSizeMiddleButton.setVisibility(View.VISIBLE);
				if (Version.getInstance().isFree()) {
					if (theFilterType == EnumFilters.CANVAS) {
						pixelSizeLargeButton.setVisibility(View.VISIBLE);
					} else {
						pixelSizeLargeLockedButton.setVisibility(View.VISIBLE);
					}
				} else {
					pixelSizeLargeButton.setVisibility(View.VISIBLE);
				}
				break;
			}
		} else {
			// Hiding a size removes both its plain and its locked button, so the caller does not
			// need to know which of the two was shown.
			switch(thePixelSize) {
			case 1:
				pixelSizeNormalButton.setVisibility(View.GONE);
				pixelSizeNormalLockedButton.setVisibility(View.GONE);
				break;
			case 2:
				pixelSizeMiddleButton.setVisibility(View.GONE);
				break;
			case 3:
				pixelSizeLargeButton.setVisibility(View.GONE);
				pixelSizeLargeLockedButton.setVisibility(View.GONE);
				break;
			default:
				pixelSizeNormalButton.setVisibility(View.GONE);
				pixelSizeNormalLockedButton.setVisibility(View.GONE);
				pixelSizeMiddleButton.setVisibility(View.GONE);
				pixelSizeLargeButton.setVisibility(View.GONE);
				pixelSizeLargeLockedButton.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Sizes 1 to 4 address extra small, small, middle and large; any other value addresses the
	 * group. In the free version extra small always appears locked, with no filter exemption, and
	 * large appears locked unless the filter is NEWSPAPERS.
	 */
	public void controlBrushSize(boolean theSelect, int theBrushSize, EnumFilters theFilterType) {
		ImageButton brushSizeExtraSmallButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_brush_size_ext_small);
		ImageButton brushSizeExtraSmallLockedButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_brush_size_ext_small_lock);
		ImageButton brushSizeSmallButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_brush_size_small);
		ImageButton brushSizeMiddleButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_brush_size_middle);
		ImageButton brushSizeLargeButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_brush_size_large);
		ImageButton brushSizeLargeLockedButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_brush_size_large_lock);
		if (theSelect) {
			switch(theBrushSize) {
			case 1:
				if (Version.getInstance().isFree()) {
					brushSizeExtraSmallLockedButton.setVisibility(View.VISIBLE);
				} else {
					brushSizeExtraSmallButton.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				brushSizeSmallButton.setVisibility(View.VISIBLE);
				break;
			case 3:
				brushSizeMiddleButton.setVisibility(View.VISIBLE);
				break;
			case 4:
				if (Version.getInstance().isFree()) {
					if (theFilterType == EnumFilters.NEWSPAPERS) {
						brushSizeLargeButton.setVisibility(View.VISIBLE);
					} else {
						brushSizeLargeLockedButton.setVisibility(View.VISIBLE);
					}
				} else {
					brushSizeLargeButton.setVisibility(View.VISIBLE);
				}
				break;
			default:
				// The group-wide show path also drops buttons per filter: extra small is skipped
				// for CARTOON and NEWSPAPERS, middle for CARTOON, and large for POP_ART. For
				// example, CARTOON in the free version ends up with small and large locked only.
				if ((theFilterType != EnumFilters.CARTOON) &&
				    (theFilterType != EnumFilters.NEWSPAPERS)) {
					if (Version.getInstance().isFree()) {
						brushSizeExtraSmallLockedButton.setVisibility(View.VISIBLE);
					} else {
						brushSizeExtraSmallButton.setVisibility(View.VISIBLE);
					}
				}
				brushSizeSmallButton.setVisibility(View.VISIBLE);
				// Small is shown for every filter, so at least one brush size always remains after
				// a group-wide show.
				if (theFilterType != EnumFilters.CARTOON) {
					brushSizeMiddleButton.setVisibility(View.VISIBLE);
				}
				if (theFilterType != EnumFilters.POP_ART) {
					if (Version.getInstance().isFree()) {
						if (theFilterType == EnumFilters.NEWSPAPERS) {
							brushSizeLargeButton.setVisibility(View.VISIBLE);
						} else {
							brushSizeLargeLockedButton.setVisibility(View.VISIBLE);
						}
					} else {
						brushSizeLargeButton.setVisibility(View.VISIBLE);
					}
				}
				break;
			} 
		} else {
			// The hide path applies no filter rules, so a group-wide hide clears every plain and
			// locked brush button whatever was shown before.
			switch(theBrushSize) {
			case 1:
				brushSizeExtraSmallButton.setVisibility(View.GONE);
				brushSizeExtraSmallLockedButton.setVisibility(View.GONE);
				break;
			case 2:
				brushSizeSmallButton.setVisibility(View.GONE);
				break;
			case 3:
				brushSizeMiddleButton.setVisibility(View.GONE);
				break;
			case 4:
				brushSizeLargeButton.setVisibility(View.GONE);
				brushSizeLargeLockedButton.setVisibility(View.GONE);
				break;
			default:
				brushSizeExtraSmallButton.setVisibility(View.GONE);
				brushSizeExtraSmallLockedButton.setVisibility(View.GONE);				
				brushSizeSmallButton.setVisibility(View.GONE);
				brushSizeMiddleButton.setVisibility(View.GONE);
				brushSizeLargeButton.setVisibility(View.GONE);				
				brushSizeLargeLockedButton.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * SHORT, MEDIUM and LONG address one stroke-length button each, and any other constant
	 * addresses all three; a null theLength throws NullPointerException at the switch.
	 */
	public void controlBrushStrokeLength(boolean theSelect, EnumStrokeLength theLength, EnumFilters theFilterType) {
		ImageButton brushStrokesSmallButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_strokes_count_small);
		ImageButton brushStrokesMediumButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_strokes_count_medium);
		ImageButton brushStrokesLargeButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_strokes_count_long);
		if (theSelect) {
			switch(theLength) {
			case SHORT:
				brushStrokesSmallButton.setVisibility(View.VISIBLE);
				break;
			case MEDIUM:
				brushStrokesMediumButton.setVisibility(View.VISIBLE);
				break;
			case LONG:
				brushStrokesLargeButton.setVisibility(View.VISIBLE);
				break;
			default:
				brushStrokesSmallButton.setVisibility(View.VISIBLE);
				// In a group-wide show, the medium length button appears only for IMPRESSIONISM,
				// so other filters get just the short and long buttons.
				if (theFilterType == EnumFilters.IMPRESSIONISM) {
					brushStrokesMediumButton.setVisibility(View.VISIBLE);
				}
				brushStrokesLargeButton.setVisibility(View.VISIBLE);
			}
		} else {
			switch(theLength) {
			case SHORT:
				brushStrokesSmallButton.setVisibility(View.GONE);
				break;
			case MEDIUM:
				brushStrokesMediumButton.setVisibility(View.GONE);
				break;
			case LONG:
				brushStrokesLargeButton.setVisibility(View.GONE);
				break;
			default:
				brushStrokesSmallButton.setVisibility(View.GONE);
				brushStrokesMediumButton.setVisibility(View.GONE);
				brushStrokesLargeButton.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * The handled counts are 2, 3 and 4, matching the three button ids; 1, 0 or any value above 4
	 * takes the group-wide branch.
	 */
	public void controlBrushStrokeCount(boolean theSelect, int theCount, EnumFilters theFilterType) {
		ImageButton brushStrokesMinButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_strokes_count_2);
		ImageButton brushStrokesMiddleButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_strokes_count_3);
		ImageButton brushStrokesMaxButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_strokes_count_4);
		if (theSelect) {
			switch(theCount) {
			case 2:
				brushStrokesMinButton.setVisibility(View.VISIBLE);
				break;
			case 3:
				brushStrokesMiddleButton.setVisibility(View.VISIBLE);
				break;
			case 4:
				brushStrokesMaxButton.setVisibility(View.VISIBLE);
				break;
			default:
				brushStrokesMinButton.setVisibility(View.VISIBLE);
				// As with stroke length, the middle count appears in a group-wide show only for
				// IMPRESSIONISM; hiding always covers all three buttons.
				if (theFilterType == EnumFilters.IMPRESSIONISM) {
					brushStrokesMiddleButton.setVisibility(View.VISIBLE);
				}
				brushStrokesMaxButton.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			switch(theCount) {
			case 2:
				brushStrokesMinButton.setVisibility(View.GONE);
				break;
			case 3:
				brushStrokesMiddleButton.setVisibility(View.GONE);
				break;
			case 4:
				brushStrokesMaxButton.setVisibility(View.GONE);
				break;
			default:
				brushStrokesMinButton.setVisibility(View.GONE);
				brushStrokesMiddleButton.setVisibility(View.GONE);
				brushStrokesMaxButton.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Sizes 1 to 3 address the small, medium and big ASCII buttons, and 4 addresses the variable
	 * button; other values address the group.
	 */
	public void controlASCII(boolean theSelect, int theASCIISize) {
		ImageButton asciiNormalButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_ascii_small);
		ImageButton asciiLargeButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_ascii_medium);
		ImageButton asciiExtraLargeButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_ascii_big);
		ImageButton asciiVariableLargeButton = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_ascii_var);
		if (theSelect) {
			switch(theASCIISize) {
			case 1:
				asciiNormalButton.setVisibility(View.VISIBLE);
				break;
			case 2:
				asciiLargeButton.setVisibility(View.VISIBLE);
				break;
			case 3:
				asciiExtraLargeButton.setVisibility(View.VISIBLE);
				break;
			case 4:
				// the variable size button is never shown
				break;
			// The group-wide show covers only the first three buttons, while the group-wide hide
			// also covers the variable button, so hiding with an out-of-range value clears all
			// four.
			default:
				asciiNormalButton.setVisibility(View.VISIBLE);
				asciiLargeButton.setVisibility(View.VISIBLE);
				asciiExtraLargeButton.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			switch(theASCIISize) {
			case 1:
				asciiNormalButton.setVisibility(View.GONE);
				break;
			case 2:
				asciiLargeButton.setVisibility(View.GONE);
				break;
			case 3:
				asciiExtraLargeButton.setVisibility(View.GONE);
				break;
			case 4:
				// Hiding still accepts index 4 so that a caller can clear the variable button on
				// its own.
				asciiVariableLargeButton.setVisibility(View.GONE);
				break;
			default:
				asciiNormalButton.setVisibility(View.GONE);
				asciiLargeButton.setVisibility(View.GONE);
				asciiExtraLargeButton.setVisibility(View.GONE);
				asciiVariableLargeButton.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * RADIAL, HORIZONTAL and VERTICAL map to the first, second and third direction button; any
	 * other constant addresses all three, and a null mode throws at the switch.
	 */
	public void controlAberationDirection(boolean theSelect, EnumChromaticAberrationMode theMode) {
		ImageButton direction1Button = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_aber_direction1);
		ImageButton direction2Button = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_aber_direction2);
		ImageButton direction3Button = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_aber_direction3);
		if (theSelect) {
			switch(theMode) {
			case RADIAL:
				direction1Button.setVisibility(View.VISIBLE);
				break;
			case HORIZONTAL:
				direction2Button.setVisibility(View.VISIBLE);
				break;
			case VERTICAL:
				direction3Button.setVisibility(View.VISIBLE);
				break;
			default:
				direction1Button.setVisibility(View.VISIBLE);
				direction2Button.setVisibility(View.VISIBLE);
				direction3Button.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			switch(theMode) {
			case RADIAL:
				direction1Button.setVisibility(View.GONE);
				break;
			case HORIZONTAL:
				direction2Button.setVisibility(View.GONE);
				break;
			case VERTICAL:
				direction3Button.setVisibility(View.GONE);
				break;
			default:
				direction1Button.setVisibility(View.GONE);
				direction2Button.setVisibility(View.GONE);
				direction3Button.setVisibility(View.GONE);
				break;
			}
		}
	}
 
	/**
	 * Indices 1 to 5 map to pop art buttons A to E in order; any other index shows or hides all
	 * five.
	 */
	public void controlPopArtButtons(boolean theSelect, int theIndex) {
		ImageButton popartButtonA = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_popart_a);
		ImageButton popartButtonB = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_popart_b);
		ImageButton popartButtonC = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_popart_c);
		ImageButton popartButtonD = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_popart_d);
		ImageButton popartButtonE = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_popart_e);
		if (theSelect) {
			switch(theIndex) {
			case 1:
				popartButtonA.setVisibility(View.VISIBLE);
				break;
			case 2:
				popartButtonB.setVisibility(View.VISIBLE);
				break;
			case 3:
				popartButtonC.setVisibility(View.VISIBLE);
				break;
			case 4:
				popartButtonD.setVisibility(View.VISIBLE);
				break;
			case 5:
				popartButtonE.setVisibility(View.VISIBLE);
				break;
			default:
				popartButtonA.setVisibility(View.VISIBLE);
				popartButtonB.setVisibility(View.VISIBLE);
				popartButtonC.setVisibility(View.VISIBLE);
				popartButtonD.setVisibility(View.VISIBLE);
				popartButtonE.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			switch(theIndex) {
			case 1:
				popartButtonA.setVisibility(View.GONE);
				break;
			case 2:
				popartButtonB.setVisibility(View.GONE);
				break;
			case 3:
				popartButtonC.setVisibility(View.GONE);
				break;
			case 4:
				popartButtonD.setVisibility(View.GONE);
				break;
			case 5:
				popartButtonE.setVisibility(View.GONE);
				break;
			default:
				popartButtonA.setVisibility(View.GONE);
				popartButtonB.setVisibility(View.GONE);
				popartButtonC.setVisibility(View.GONE);
				popartButtonD.setVisibility(View.GONE);
				popartButtonE.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Indices 1 to 5 map to the red, orange, yellow, green and blue buttons in that order; other
	 * indices address all five.
	 */
	public void controlColorFilter(boolean theSelect, int theIndex) {
		ImageButton filterButtonRed = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_filter_red);
		ImageButton filterButtonOrange = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_filter_orange);
		ImageButton filterButtonYellow = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_filter_yellow);
		ImageButton filterButtonGreen = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_filter_green);
		ImageButton filterButtonBlue = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_filter_blue);
		if (theSelect) {
			switch(theIndex) {
			case 1:
				filterButtonRed.setVisibility(View.VISIBLE);
				break;
			case 2:
				filterButtonOrange.setVisibility(View.VISIBLE);
				break;
			case 3:
				filterButtonYellow.setVisibility(View.VISIBLE);
				break;
			case 4:
				filterButtonGreen.setVisibility(View.VISIBLE);
				break;
			case 5:
				filterButtonBlue.setVisibility(View.VISIBLE);
				break;
			default:
				filterButtonRed.setVisibility(View.VISIBLE);
				filterButtonOrange.setVisibility(View.VISIBLE);
				filterButtonYellow.setVisibility(View.VISIBLE);
				filterButtonGreen.setVisibility(View.VISIBLE);
				filterButtonBlue.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			switch(theIndex) {
			case 1:
				filterButtonRed.setVisibility(View.GONE);
				break;
			case 2:
				filterButtonOrange.setVisibility(View.GONE);
				break;
			case 3:
				filterButtonYellow.setVisibility(View.GONE);
				break;
			case 4:
				filterButtonGreen.setVisibility(View.GONE);
				break;
			case 5:
				filterButtonBlue.setVisibility(View.GONE);
				break;
			default:
				filterButtonRed.setVisibility(View.GONE);
				filterButtonOrange.setVisibility(View.GONE);
				filterButtonYellow.setVisibility(View.GONE);
				filterButtonGreen.setVisibility(View.GONE);
				filterButtonBlue.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Indices 1 to 5 run from the highlights button through highlights low, all colors and shadows
	 * low to the shadows button; any other index addresses all five.
	 */
	public void controlHighlightsShadows(boolean theSelect, int theIndex) {
		ImageButton hightLightsHigh = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_highlights);
		ImageButton hightLightsLow = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_highlights_low);
		ImageButton midtones = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_all_colors);
		ImageButton lightsLow = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_shadows_low);
		ImageButton lightsHigh = (ImageButton)  mActivity.findViewById(R.id.main_filter_param_shadows);
		if (theSelect) {
			switch(theIndex) {
			case 1:
				hightLightsHigh.setVisibility(View.VISIBLE);
				break;
			case 2:
				hightLightsLow.setVisibility(View.VISIBLE);
				break;
			case 3:
				midtones.setVisibility(View.VISIBLE);
				break;
			case 4:
				lightsLow.setVisibility(View.VISIBLE);
				break;
			case 5:
				lightsHigh.setVisibility(View.VISIBLE);
				break;
			default:
				hightLightsHigh.setVisibility(View.VISIBLE);
				hightLightsLow.setVisibility(View.VISIBLE);
				midtones.setVisibility(View.VISIBLE);
				lightsLow.setVisibility(View.VISIBLE);
				lightsHigh.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			switch(theIndex) {
			case 1:
				hightLightsHigh.setVisibility(View.GONE);
				break;
			case 2:
				hightLightsLow.setVisibility(View.GONE);
				break;
			case 3:
				midtones.setVisibility(View.GONE);
				break;
			case 4:
				lightsLow.setVisibility(View.GONE);
				break;
			case 5:
				lightsHigh.setVisibility(View.GONE);
				break;
			default:
				hightLightsHigh.setVisibility(View.GONE);
				hightLightsLow.setVisibility(View.GONE);
				midtones.setVisibility(View.GONE);
				lightsLow.setVisibility(View.GONE);
				lightsHigh.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Indices 1 to 5 address one modification button each, and any other index addresses the group
	 * up to mModificationMax. Buttons 2, 3 and 4 each have a locked twin chosen in the free
	 * version by filter type, while buttons 1 and 5 have no locked form.
	 */
	public void controlModification(boolean theSelect, int theIndex, EnumFilters theFilterType) {
		Button modificationButton_1 = (Button)  mActivity.findViewById(R.id.main_filter_param_mod1);
		Button modificationButton_2 = (Button)  mActivity.findViewById(R.id.main_filter_param_mod2);
		Button modificationButton_2_locked = (Button)  mActivity.findViewById(R.id.main_filter_param_mod2_locked);
		Button modificationButton_3 = (Button)  mActivity.findViewById(R.id.main_filter_param_mod3);
		Button modificationButton_3_locked = (Button)  mActivity.findViewById(R.id.main_filter_param_mod3_locked);
		Button modificationButton_4 = (Button)  mActivity.findViewById(R.id.main_filter_param_mod4);
		Button modificationButton_4_locked = (Button)  mActivity.findViewById(R.id.main_filter_param_mod4_locked);
		Button modificationButton_5 = (Button)  mActivity.findViewById(R.id.main_filter_param_mod5);
		if (theSelect) {
			switch(theIndex) {
			case 1:
				modificationButton_1.setVisibility(View.VISIBLE);
				break;
			case 2:
				// Button 2 is locked in the free version for both IMPRESSIONISM and WATERCOLOR,
				// while buttons 3 and 4 below are locked only for IMPRESSIONISM.
				if (Version.getInstance().isFree()) {	
					if ((theFilterType != EnumFilters.IMPRESSIONISM) &&
					    (theFilterType != EnumFilters.WATERCOLOR)) {
						modificationButton_2.setVisibility(View.VISIBLE);
					} else {									
						modificationButton_2_locked.setVisibility(View.VISIBLE);
					}
				} else {
					modificationButton_2.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				if (Version.getInstance().isFree()) {
					if (theFilterType == EnumFilters.IMPRESSIONISM) {
						modificationButton_3_locked.setVisibility(View.VISIBLE);
					} else {
						modificationButton_3.setVisibility(View.VISIBLE);
					}
				} else {
					modificationButton_3.setVisibility(View.VISIBLE);
				}
				break;
			case 4:				
				if (Version.getInstance().isFree()) {
					if (theFilterType == EnumFilters.IMPRESSIONISM) {
						modificationButton_4_locked.setVisibility(View.VISIBLE);
					} else {
						modificationButton_4.setVisibility(View.VISIBLE);
					}
				} else {
					modificationButton_4.setVisibility(View.VISIBLE);
				}					
				break;
			// Single-index calls ignore mModificationMax, so index 5 shows button 5 even while the
			// cap is 4.
			case 5:				
				modificationButton_5.setVisibility(View.VISIBLE);
				break;
			default:
				modificationButton_1.setVisibility(View.VISIBLE);
				if (Version.getInstance().isFree()) {
					if ((theFilterType == EnumFilters.IMPRESSIONISM) ||
						(theFilterType == EnumFilters.WATERCOLOR)) {
						modificationButton_2_locked.setVisibility(View.VISIBLE);
					} else {
						modificationButton_2.setVisibility(View.VISIBLE);
					}
				} else {
					modificationButton_2.setVisibility(View.VISIBLE);
				}
				// The nested checks reveal buttons in order up to the cap: with the default 4,
				// buttons 1 to 4 are shown and 5 is not, and with a cap of 2 only buttons 1 and 2
				// appear. Buttons 1 and 2 are shown for any cap, even 0 or 1.
				if (mModificationMax > 2) {
					if (Version.getInstance().isFree()) {
						if (theFilterType != EnumFilters.IMPRESSIONISM) {
							modificationButton_3.setVisibility(View.VISIBLE);
						} else {
							modificationButton_3_locked.setVisibility(View.VISIBLE);
						}
					} else {
						modificationButton_3.setVisibility(View.VISIBLE);
					}
					if (mModificationMax > 3) {
						if (Version.getInstance().isFree()) {
							if (theFilterType == EnumFilters.IMPRESSIONISM) {
								modificationButton_4_locked.setVisibility(View.VISIBLE);
							} else {
								modificationButton_4.setVisibility(View.VISIBLE);
							}
						} else {
							modificationButton_4.setVisibility(View.VISIBLE);
						}
						if (mModificationMax > 4) {
							modificationButton_5.setVisibility(View.VISIBLE);
						}						
					}
				}
				break;
			}
		} else {
			switch(theIndex) {
			case 1:
				modificationButton_1.setVisibility(View.GONE);
				break;
			case 2:				
				// Both the plain and the locked button are hidden, as in the other groups with
				// locked twins.
				modificationButton_2.setVisibility(View.GONE);
				modificationButton_2_locked.setVisibility(View.GONE);
				break;
			case 3:
				modificationButton_3.setVisibility(View.GONE);
				modificationButton_3_locked.setVisibility(View.GONE);
				break;
			case 4:
				modificationButton_4.setVisibility(View.GONE);
				modificationButton_4_locked.setVisibility(View.GONE);
				break;
			case 5:
				modificationButton_5.setVisibility(View.GONE);
				break;
			default:
				modificationButton_1.setVisibility(View.GONE);
				modificationButton_2.setVisibility(View.GONE);
				modificationButton_2_locked.setVisibility(View.GONE);
				// The hide path uses the same cap as the show path, so the cap must not be lowered
				// between a group-wide show and the matching hide. For example, showing with cap 4
				// and then hiding after setModificationMax(2) leaves buttons 3 and 4 visible.
				if (mModificationMax > 2) {
					modificationButton_3.setVisibility(View.GONE);
					modificationButton_3_locked.setVisibility(View.GONE);
					if (mModificationMax > 3) {
						modificationButton_4.setVisibility(View.GONE);
						modificationButton_4_locked.setVisibility(View.GONE);
						if (mModificationMax > 4) {
							modificationButton_5.setVisibility(View.GONE);						
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Indices 1 to 6 address one variant button each, and any other index addresses the group up
	 * to mVersionMax, in the same nested way as the modification buttons.
	 */
	public void controlVariant(boolean theSelect, int theVariantIndex, EnumFilters theFilterType) {
		Button variant1 = (Button)  mActivity.findViewById(R.id.main_filter_param_variant1);
		Button variant2 = (Button)  mActivity.findViewById(R.id.main_filter_param_variant2);
		Button variant3 = (Button)  mActivity.findViewById(R.id.main_filter_param_variant3);
		Button variant4 = (Button)  mActivity.findViewById(R.id.main_filter_param_variant4);
		Button variant5 = (Button)  mActivity.findViewById(R.id.main_filter_param_variant5);
		Button variant6 = (Button)  mActivity.findViewById(R.id.main_filter_param_variant6);

		if (theSelect) {
			switch(theVariantIndex) {
			case 1:
				variant1.setVisibility(View.VISIBLE);
				break;
			case 2:
				variant2.setVisibility(View.VISIBLE);
				break;
			case 3:
				variant3.setVisibility(View.VISIBLE);
				break;
			case 4:
				variant4.setVisibility(View.VISIBLE);
				break;
			case 5:
				variant5.setVisibility(View.VISIBLE);
				break;
			case 6:
				variant6.setVisibility(View.VISIBLE);
				break;
			default:
				variant1.setVisibility(View.VISIBLE);
				variant2.setVisibility(View.VISIBLE);
				// Variants 1 and 2 are always included, and each later one needs the cap to exceed
				// its predecessor's number. With the default 5 this reaches variant 5, and
				// setVersionMax(4) stops at variant 4.
				if (mVersionMax > 2) {
					variant3.setVisibility(View.VISIBLE);
					if (mVersionMax > 3) {
						variant4.setVisibility(View.VISIBLE);
						if (mVersionMax > 4) {
							variant5.setVisibility(View.VISIBLE);
							if (mVersionMax > 5) {
								variant6.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				break;
			}
		} else {
			switch(theVariantIndex) {
			case 1:
				variant1.setVisibility(View.GONE);
				break;
			case 2:
				variant2.setVisibility(View.GONE);
				break;
			case 3:
				variant3.setVisibility(View.GONE);
				break;
			case 4:
				variant4.setVisibility(View.GONE);
				break;
			case 5:
				variant5.setVisibility(View.GONE);
				break;
			case 6:
				variant6.setVisibility(View.GONE);
				break;
			default:
				variant1.setVisibility(View.GONE);
				variant2.setVisibility(View.GONE);
				// The hide path repeats the same cap, so mVersionMax has to be the same when the
				// group is hidden as when it was shown, or the buttons beyond the lower cap stay
				// visible.
				if (mVersionMax > 2) {
					variant3.setVisibility(View.GONE);
					if (mVersionMax > 3) {
						variant4.setVisibility(View.GONE);
						if (mVersionMax > 4) {
							variant5.setVisibility(View.GONE);
							if (mVersionMax > 5) {
								variant6.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			}
		}
	}

	// **************************************************************************************
	//                       DEFINE MODIFICATION / VERSION BUTTONS
	// **************************************************************************************
	
	public void setModificationMax(int theMax) {
		// Only stores the cap, without touching any view, so it takes effect at the next
		// group-wide controlModification call and must precede the show that depends on it.
		mModificationMax = theMax;
		
	}

	/**
	 * Relabels buttons 2 to 4 in both their plain and locked forms so that the shown button
	 * carries the same text whichever the version check picks. Buttons 1 and 5 keep their current
	 * text.
	 */
	public void setModificationImpressionism() {
		Button modificationButton_2 = (Button) mActivity.findViewById(R.id.main_filter_param_mod2);
		Button modificationButton_2_locked = (Button) mActivity.findViewById(R.id.main_filter_param_mod2_locked);
		Button modificationButton_3 = (Button) mActivity.findViewById(R.id.main_filter_param_mod3);
		Button modificationButton_3_locked = (Button) mActivity.findViewById(R.id.main_filter_param_mod3_locked);
		Button modificationButton_4 = (Button) mActivity.findViewById(R.id.main_filter_param_mod4);
		Button modificationButton_4_locked = (Button) mActivity.findViewById(R.id.main_filter_param_mod4_locked);
		modificationButton_2.setText("Monet");
		modificationButton_2_locked.setText("Monet");
		modificationButton_3.setText("Signac");
		modificationButton_3_locked.setText("Signac");
		modificationButton_4.setText("Van\nGogh");
		modificationButton_4_locked.setText("Van\nGogh");
	}

	/**
	 * Relabels only button 2 and its locked twin; buttons 3 and 4 keep whatever text they had,
	 * including labels left by an earlier setModificationImpressionism call.
	 */
	public void setModificationWatercolor() {
		Button modificationButton_2 = (Button) mActivity.findViewById(R.id.main_filter_param_mod2);
		Button modificationButton_2_locked = (Button) mActivity.findViewById(R.id.main_filter_param_mod2_locked);			
		modificationButton_2.setText("Sketch");
		modificationButton_2_locked.setText("Sketch");
	}

	public void setVersionMax(int theMax) {
		// Only stores the cap, affecting the next group-wide controlVariant call; it changes no
		// visibility by itself.
		mVersionMax = theMax;
	}
	
	/**
	 * Overwrites the labels of all six variant buttons, so it also replaces any labels left by the
	 * ISO, graphics card or TV schemes, which set fewer buttons.
	 */
	public void setVersionAsVersion() {
		Button variant1 = (Button) mActivity.findViewById(R.id.main_filter_param_variant1);
		Button variant2 = (Button) mActivity.findViewById(R.id.main_filter_param_variant2);
		Button variant3 = (Button) mActivity.findViewById(R.id.main_filter_param_variant3);
		Button variant4 = (Button) mActivity.findViewById(R.id.main_filter_param_variant4);
		Button variant5 = (Button) mActivity.findViewById(R.id.main_filter_param_variant5);
		Button variant6 = (Button) mActivity.findViewById(R.id.main_filter_param_variant6);
		variant1.setText("V.1");
		variant2.setText("V.2");
		variant3.setText("V.3");
		variant4.setText("V.4");
		variant5.setText("V.5");
		variant6.setText("V.6");
	}
	
	/**
	 * Like setVersionAsVersion, this sets all six labels, which is why it fully replaces any
	 * earlier scheme.
	 */
	public void setVersionAsGeneration() {
		Button variant1 = (Button) mActivity.findViewById(R.id.main_filter_param_variant1);
		Button variant2 = (Button) mActivity.findViewById(R.id.main_filter_param_variant2);
		Button variant3 = (Button) mActivity.findViewById(R.id.main_filter_param_variant3);
		Button variant4 = (Button) mActivity.findViewById(R.id.main_filter_param_variant4);
		Button variant5 = (Button) mActivity.findViewById(R.id.main_filter_param_variant5);
		Button variant6 = (Button) mActivity.findViewById(R.id.main_filter_param_variant6);
		variant1.setText("Gen 1");
		variant2.setText("Gen 2");
		variant3.setText("Gen 3");
		variant4.setText("Gen 4");
		variant5.setText("Gen 5");
		variant6.setText("Gen 6");
	}

	/**
	 * Sets all six variant labels as well, replacing every label from an earlier scheme.
	 */
	public void setVersionAsAdd() {
		Button variant1 = (Button) mActivity.findViewById(R.id.main_filter_param_variant1);
		Button variant2 = (Button) mActivity.findViewById(R.id.main_filter_param_variant2);
		Button variant3 = (Button) mActivity.findViewById(R.id.main_filter_param_variant3);
		Button variant4 = (Button) mActivity.findViewById(R.id.main_filter_param_variant4);
		Button variant5 = (Button) mActivity.findViewById(R.id.main_filter_param_variant5);
		Button variant6 = (Button) mActivity.findViewById(R.id.main_filter_param_variant6);
		variant1.setText("+1");
		variant2.setText("+2");
		variant3.setText("+3");
		variant4.setText("+4");
		variant5.setText("+5");
		variant6.setText("+6");		
	}

	/**
	 * Labels only variants 1 to 4; variants 5 and 6 keep text from any earlier scheme, which
	 * matters only if mVersionMax lets them be shown.
	 */
	public void setVersionAsISO() {
		Button variant1 = (Button) mActivity.findViewById(R.id.main_filter_param_variant1);
		Button variant2 = (Button) mActivity.findViewById(R.id.main_filter_param_variant2);
		Button variant3 = (Button) mActivity.findViewById(R.id.main_filter_param_variant3);
		Button variant4 = (Button) mActivity.findViewById(R.id.main_filter_param_variant4);
		variant1.setText("ISO 100");
		variant2.setText("ISO 200");
		variant3.setText("ISO 400");
		variant4.setText("ISO 800");		
	}

	/**
	 * Labels variants 1 to 5; the fifth label has a second line holding a single space. Variant 6
	 * keeps its earlier text.
	 */
	public void setVersionAsGraphicsCard() {
		Button variant1 = (Button) mActivity.findViewById(R.id.main_filter_param_variant1);
		Button variant2 = (Button) mActivity.findViewById(R.id.main_filter_param_variant2);
		Button variant3 = (Button) mActivity.findViewById(R.id.main_filter_param_variant3);
		Button variant4 = (Button) mActivity.findViewById(R.id.main_filter_param_variant4);
		Button variant5 = (Button) mActivity.findViewById(R.id.main_filter_param_variant5);
		variant1.setText("CGA CM");
		variant2.setText("CGA GR");
		variant3.setText("EGA 16");
		variant4.setText("EGA 64");
		variant5.setText("VGA\n ");
	}
	
	/**
	 * Labels only variants 1 to 4, leaving variants 5 and 6 with any earlier text, like the ISO
	 * scheme.
	 */
	public void setVersionAsTV() {
		Button variant1 = (Button) mActivity.findViewById(R.id.main_filter_param_variant1);
		Button variant2 = (Button) mActivity.findViewById(R.id.main_filter_param_variant2);
		Button variant3 = (Button) mActivity.findViewById(R.id.main_filter_param_variant3);
		Button variant4 = (Button) mActivity.findViewById(R.id.main_filter_param_variant4);
		variant1.setText("50'");
		variant2.setText("60'");
		variant3.setText("70'");
		variant4.setText("80'");
	}
}
