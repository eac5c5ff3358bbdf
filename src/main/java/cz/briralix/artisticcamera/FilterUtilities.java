/*
 * Static lookup tables that map each EnumFilters value to what the UI and the video encoder need
 * for it. setFilterImage and setFilterText write an icon or a label straight into the view they
 * are given, and setFilterTextLocale writes a label resolved through the Settings singleton for a
 * given Context. The group icons also read per-group selection flags from that singleton, so the
 * icon reflects whatever Settings holds at the moment of the call. The remaining methods only
 * return values: preview size, whether a filter can be blended or used on video, the video bit
 * rate and frame rate, the full-version flag and the default intensity. The class holds no state
 * of its own. Most tables switch on constant names, but the bit-rate and frame-rate tables switch
 * on ordinals, so they depend on the declaration order of EnumFilters.
 */
package cz.briralix.artisticcamera;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cz.briralix.artisticcamera.datatypes.EnumBitRate;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.datatypes.EnumPreviewSize;
import cz.briralix.artisticcamera.settings.Settings;

/**
 * Every member is static and there are no fields, so the methods can be called in any order and
 * from any caller that has the views or Context they need.
 */
public class FilterUtilities {

    /**
     * Picks one drawable per EnumFilters value and hands it to view.setImageResource, so the
     * view's previous image is always replaced, including by the fallback icon for unlisted
     * values. A null ID throws NullPointerException at the switch, as Java does for a switch on a
     * null enum reference.
     */
    public static void setFilterImage(EnumFilters ID, ImageView view) {
        switch  (ID) {
            // Each case ends in break, so exactly one setImageResource call runs per invocation.
            case MAIN_CAMERA : view.setImageResource(R.drawable.main_cam); break;
            case MAIN_OPEN_SHARE : view.setImageResource(R.drawable.main_save_share); break;
            case MAIN_OPEN_IMAGE : view.setImageResource(R.drawable.main_save); break;
            // MAIN_OPEN_IMAGE, MAIN_OPEN_VIDEO and MAIN_SAVE share the main_save drawable, so
            // these three entries look the same in the menu and differ only in their labels.
            case MAIN_OPEN_VIDEO : view.setImageResource(R.drawable.main_save); break;
            case MAIN_SAVE : view.setImageResource(R.drawable.main_save); break;
            case MAIN_SHARE : view.setImageResource(R.drawable.main_share); break;
            case MAIN_SETTINGS : view.setImageResource(R.drawable.main_settings); break;
            case MAIN_HELP : view.setImageResource(R.drawable.main_help); break;
            // Group entries have two drawables each, and the Settings flag decides which one is
            // shown. The break sits after the whole if/else inside the braces, so it runs in both
            // branches and no case falls through into the next group.
            case GROUP_ARTISTIC : {
                // The flag is read from the singleton on every call and nothing is cached, so
                // after a group's selection changes in Settings, this method must be called again
                // to redraw the icon; calling it before Settings is updated shows the old state.
                if (Settings.getInstance().isNotSelectedArt())
                     view.setImageResource(R.drawable.group_art_256_unsel);
                else view.setImageResource(R.drawable.group_art_256); break;
            }
            case GROUP_BASIC : {
                if (Settings.getInstance().isNotSelectedBasic())
                     view.setImageResource(R.drawable.group_basic_256_unsel);
                else view.setImageResource(R.drawable.group_basic_256); break;
            }
            case GROUP_COLOR : {
                if (Settings.getInstance().isNotSelectedColor())
                     view.setImageResource(R.drawable.group_color_256_unsel);
                else view.setImageResource(R.drawable.group_color_256); break;
            }
            case GROUP_FAVORITE : {
                if (Settings.getInstance().isNotSelectedFavorites())
                     view.setImageResource(R.drawable.group_fav_256_unsel);
                else view.setImageResource(R.drawable.group_fav_256); break;
            }
            case GROUP_MAIN : {
                if (Settings.getInstance().isNotSelectedMain())
                     view.setImageResource(R.drawable.group_main_256_unsel);
                else view.setImageResource(R.drawable.group_main_256); break;
            }
            // GROUP_MODERN uses the group_abs drawable pair, which matches the group_abstract
            // label the text setters pick for the same constant.
            case GROUP_MODERN : {
                if (Settings.getInstance().isNotSelectedModern())
                     view.setImageResource(R.drawable.group_abs_256_unsel);
                else view.setImageResource(R.drawable.group_abs_256); break;
            }
            case GROUP_PHOTO : {
                if (Settings.getInstance().isNotSelectedPhoto())
                     view.setImageResource(R.drawable.group_photo_256_unsel);
                else view.setImageResource(R.drawable.group_photo_256); break;
            }
            case GROUP_STRUCTURE : {
                if (Settings.getInstance().isNotSelectedStructure())
                    view.setImageResource(R.drawable.group_structure_256_unsel);
                else view.setImageResource(R.drawable.group_structure_256); break;
            }
            case AIRBRUSH : view.setImageResource(R.drawable.filter_airbrush_256); break;
            case ASCII : view.setImageResource(R.drawable.filter_ascii_256); break;
            case BLUE_METAL : view.setImageResource(R.drawable.filter_scars_256); break;
            case BLUR : view.setImageResource(R.drawable.filter_blur_256); break;
            case BRIGHTNESS : view.setImageResource(R.drawable.filter_brightness_256); break;
            case BW_COLOR_FILTERS : view.setImageResource(R.drawable.filter_bw_color_filters_256); break;
            case BW_PHOTO : view.setImageResource(R.drawable.filter_bw_photo_256); break;
            case CANVAS : view.setImageResource(R.drawable.filter_canvas_256); break;
            case CARTOON : view.setImageResource(R.drawable.filter_cartoon_256); break;
            // COLD and WARM, further down, both resolve to filter_temperature_256, so the two
            // filters cannot be told apart by icon alone.
            case COLD : view.setImageResource(R.drawable.filter_temperature_256); break;
            case COLOR_NEO : view.setImageResource(R.drawable.filter_modern_256); break;
            case COLOR_SHIFT : view.setImageResource(R.drawable.filter_color_shift_256); break;
            case COLORIZE_BW : view.setImageResource(R.drawable.filter_colorize_bw_256); break;
            case COMICS : view.setImageResource(R.drawable.filter_comics_256); break;
            case CONTRAST: view.setImageResource(R.drawable.filter_contrast_256); break;
            case CRT_TV : view.setImageResource(R.drawable.filter_crt_tv_256); break;
            case CYANOTYPE : view.setImageResource(R.drawable.filter_cyanotype_256); break;
            case DAWN: view.setImageResource(R.drawable.filter_dawn_256); break;
            case DITHER: view.setImageResource(R.drawable.filter_dither_256); break;
            case DRAW : view.setImageResource(R.drawable.filter_draw_256); break;
            case DUO_CHROME : view.setImageResource(R.drawable.filter_duo_256); break;
            case GAME_CONSOLE : view.setImageResource(R.drawable.filter_game_console_256); break;
            case FADEOUT : view.setImageResource(R.drawable.filter_fadeout_256); break;
            // FILM_DUST, LINEAR, MOSAIC and VELVET all get filter_none_256, the same drawable the
            // default branch uses for unlisted values.
            case FILM_DUST : view.setImageResource(R.drawable.filter_none_256); break;
            case FLARE : view.setImageResource(R.drawable.filter_flare_256); break;
            case CHARCOAL: view.setImageResource(R.drawable.filter_charcoal_256); break;
            case CHROMATIC_ABERRATION: view.setImageResource(R.drawable.filter_aberration_256); break;
            case ILLUSTRATION: view.setImageResource(R.drawable.filter_illustration_256); break;
            case IMPRESSIONISM: view.setImageResource(R.drawable.filter_impressionism_256); break;
            case INTERLACE: view.setImageResource(R.drawable.filter_interlace_256); break;
            case INVERT : view.setImageResource(R.drawable.filter_invert_256); break;
            case LIGHT_LEAK : view.setImageResource(R.drawable.filter_light_leak_256); break;
            case LINEAR : view.setImageResource(R.drawable.filter_none_256); break;
            case MIRROR : view.setImageResource(R.drawable.filter_mirror_256); break;
            case MONOCHROME : view.setImageResource(R.drawable.filter_monochrome_256); break;
            case MORPH : view.setImageResource(R.drawable.filter_morph_256); break;
            case MOSAIC : view.setImageResource(R.drawable.filter_none_256); break;
            case NEWSPAPERS : view.setImageResource(R.drawable.filter_newspaper_256); break;
            case OLD_GRAPHICS_CARD : view.setImageResource(R.drawable.filter_gr_card_256); break;
            case OLD_PHOTOGRAPHY : view.setImageResource(R.drawable.filter_old_photo_256); break;
            case PAINTING : view.setImageResource(R.drawable.filter_painting_256); break;
            case PENCIL : view.setImageResource(R.drawable.filter_pencil_256); break;
            case POINTILLISM : view.setImageResource(R.drawable.filter_pointillism_256); break;
            case POP_ART : view.setImageResource(R.drawable.filter_popart_256); break;
            case PAPER: view.setImageResource(R.drawable.filter_paper_256); break;
            case PIXELATE : view.setImageResource(R.drawable.filter_pixelate_256); break;
            case PHOTO_HIGHKEY : view.setImageResource(R.drawable.filter_high_key_256); break;
            case PHOTO_LOWKEY : view.setImageResource(R.drawable.filter_low_key_256); break;
            case RAIN : view.setImageResource(R.drawable.filter_rain_256); break;
            case RASTERIZE : view.setImageResource(R.drawable.filter_raster_256); break;
            case SATURATION : view.setImageResource(R.drawable.filter_saturation_256); break;
            case SCALE : view.setImageResource(R.drawable.filter_scale_256); break;
            case SEPIA : view.setImageResource(R.drawable.filter_sepia_256); break;
            case SILHOUETTE : view.setImageResource(R.drawable.filter_silhouette_256); break;
            case SPEECH_BUBBLE : view.setImageResource(R.drawable.filter_note_256); break;
            case TRIM : view.setImageResource(R.drawable.filter_trim_256); break;
            case VELVET : view.setImageResource(R.drawable.filter_none_256); break;
            case VINTAGE: view.setImageResource(R.drawable.filter_vintage_256); break;
            case VIGNETTE: view.setImageResource(R.drawable.filter_vignette_256); break;
            case WARHOL_4: view.setImageResource(R.drawable.filter_warhol4_256); break;
            case WARM: view.setImageResource(R.drawable.filter_temperature_256); break;
            case WATERCOLOR: view.setImageResource(R.drawable.filter_watercolor_256); break;
            case X_PROCESS: view.setImageResource(R.drawable.filter_x_process_256); break;
            case X_RAY : view.setImageResource(R.drawable.filter_x_ray_256); break;
            // FAV_ADD uses the helper-add icon; in setFilterText and setFilterTextLocale the same
            // constant gets an empty label, so the tile shows only this image.
            case FAV_ADD : view.setImageResource(R.drawable.filter_helper_add_256); break;
            // Reached by NONE and by any constant with no case above, for example a constant added
            // to EnumFilters later, which will therefore show the placeholder icon until a case is
            // written for it.
            default : view.setImageResource(R.drawable.filter_none_256); break;
        }
    }

    /**
     * Labels a TextView for an EnumFilters value. Most cases pass a string resource ID, which
     * TextView resolves through its own Context's resources, so the label follows that Context's
     * configuration; a few cases pass literal text that is never translated. Unlisted values clear
     * the text.
     */
    public static void setFilterText(EnumFilters ID,TextView text) {
        switch  (ID) {
            // Same case order as setFilterImage, so a tile built with both methods gets a matching
            // icon and label for each constant.
            case MAIN_CAMERA : text.setText(R.string.camera);break;
            case MAIN_OPEN_SHARE : text.setText(R.string.open);break;
            case MAIN_OPEN_IMAGE : text.setText(R.string.open_image);break;
            case MAIN_OPEN_VIDEO : text.setText(R.string.open_video);break;
            case MAIN_SAVE : text.setText(R.string.save);break;
            case MAIN_SHARE : text.setText(R.string.share);break;
            case MAIN_SETTINGS : text.setText(R.string.settings);break;
            case MAIN_HELP : text.setText(R.string.help);break;
            case GROUP_ARTISTIC : text.setText(R.string.group_artistic); break;
            case GROUP_BASIC : text.setText(R.string.group_basic); break;
            case GROUP_COLOR : text.setText(R.string.group_color); break;
            case GROUP_FAVORITE : text.setText(R.string.group_favorites); break;
            case GROUP_MAIN : text.setText(R.string.group_main_menu); break;
            case GROUP_MODERN : text.setText(R.string.group_abstract); break;
            case GROUP_PHOTO : text.setText(R.string.group_photo); break;
            case GROUP_STRUCTURE : text.setText(R.string.group_structure); break;
            case AIRBRUSH : text.setText(R.string.filter_airbrush); break;
            case ASCII : text.setText(R.string.filter_ascii); break;
            case BLUE_METAL : text.setText(R.string.filter_blue_metal); break;
            case BLUR : text.setText(R.string.filter_blur); break;
            case BRIGHTNESS : text.setText(R.string.filter_brightness); break;
            case BW_COLOR_FILTERS : text.setText(R.string.filter_bw_color_filters); break;
            case BW_PHOTO : text.setText(R.string.filter_bw_film); break;
            case CANVAS : text.setText(R.string.filter_canvas); break;
            case CARTOON : text.setText(R.string.filter_cartoon); break;
            // COLD here and WARM further down share the filter_temperature string, matching their
            // shared icon.
            case COLD : text.setText(R.string.filter_temperature); break;
            case COLOR_NEO : text.setText(R.string.filter_modern); break;
            case COLOR_SHIFT : text.setText(R.string.filter_color_shift); break;
            case COLORIZE_BW : text.setText(R.string.filter_colorize); break;
            case COMICS : text.setText(R.string.filter_comics); break;
            case CONTRAST: text.setText(R.string.filter_contrast); break;
            // A literal CharSequence instead of a resource ID: this label is shown as written
            // whatever the device language, and the same literal appears in setFilterTextLocale.
            case CRT_TV : text.setText("CRT TV"); break;
            case CYANOTYPE : text.setText(R.string.filter_cyanotype); break;
            case DAWN: text.setText(R.string.filter_dawn); break;
            case DITHER: text.setText(R.string.filter_dither); break;
            case DRAW : text.setText(R.string.filter_draw); break;
            case DUO_CHROME : text.setText(R.string.filter_duo_chromatic); break;
            case GAME_CONSOLE : text.setText(R.string.filter_game_console); break;
            case FADEOUT : text.setText(R.string.filter_fadeout); break;
            case FILM_DUST : text.setText(R.string.filter_film_dust); break;
            case FLARE : text.setText(R.string.filter_flare); break;
            case CHARCOAL: text.setText(R.string.filter_charcoal); break;
            case CHROMATIC_ABERRATION: text.setText(R.string.filter_chromatic_aberration); break;
            case ILLUSTRATION: text.setText(R.string.filter_illustration); break;
            case IMPRESSIONISM: text.setText(R.string.filter_impressionism); break;
            case INTERLACE: text.setText(R.string.filter_interlace); break;
            case INVERT : text.setText(R.string.filter_invert); break;
            case LIGHT_LEAK : text.setText(R.string.filter_light_leak); break;
            // LINEAR, MOSAIC and VELVET get literal labels here, but in setFilterTextLocale their
            // cases set nothing, so which method is used changes what these three tiles display.
            case LINEAR : text.setText("TD: Linear"); break;
            case MIRROR : text.setText(R.string.filter_mirror); break;
            case MONOCHROME : text.setText(R.string.filter_monochrome); break;
            case MORPH : text.setText(R.string.filter_morph); break;
            case MOSAIC : text.setText("TD: Mosaic"); break;
            case NEWSPAPERS : text.setText(R.string.filter_newspaper); break;
            case OLD_GRAPHICS_CARD : text.setText(R.string.filter_graphics_card); break;
            case OLD_PHOTOGRAPHY : text.setText(R.string.filter_old_photo); break;
            case PAINTING : text.setText(R.string.filter_painting); break;
            case PENCIL : text.setText(R.string.filter_pencil); break;
            case POINTILLISM : text.setText(R.string.filter_pointillism); break;
            // POP_ART and WARHOL_4 below are literal strings as well; WARHOL_4's literal exists
            // only here, because setFilterTextLocale leaves that label untouched.
            case POP_ART : text.setText("Pop Art"); break;
            case PAPER: text.setText(R.string.filter_paper); break;
            case PIXELATE : text.setText(R.string.filter_pixelate); break;
            case PHOTO_HIGHKEY : text.setText(R.string.filter_high_key); break;
            case PHOTO_LOWKEY : text.setText(R.string.filter_low_key); break;
            case RAIN : text.setText(R.string.filter_rain); break;
            case RASTERIZE : text.setText(R.string.filter_rasterize); break;
            case SATURATION : text.setText(R.string.filter_saturation); break;
            case SCALE : text.setText(R.string.filter_scale); break;
            case SEPIA : text.setText(R.string.filter_sepia); break;
            case SILHOUETTE : text.setText(R.string.filter_silhouette); break;
            case SPEECH_BUBBLE : text.setText(R.string.filter_speech_bubbles); break;
            case TRIM : text.setText(R.string.filter_trim); break;
            case VELVET : text.setText("TD: Velvet"); break;
            case VINTAGE: text.setText(R.string.filter_vintage); break;
            case VIGNETTE: text.setText(R.string.filter_vignette); break;
            case WARHOL_4: text.setText("Warhol4"); break;
            case WARM: text.setText(R.string.filter_temperature); break;
            case WATERCOLOR: text.setText(R.string.filter_watercolor); break;
            case X_PROCESS: text.setText(R.string.filter_x_process); break;
            case X_RAY : text.setText(R.string.filter_x_ray); break;
            // FAV_ADD and the default branch write an empty string instead of skipping, so a
            // recycled TextView never keeps the label of the entry it showed before.
            case FAV_ADD : text.setText(""); break;
            default :        text.setText(""); break;
        }
    }

    /**
     * Same mapping as setFilterText, but each resource label is fetched as a string through
     * Settings.getInstance().getLocaleString(context, id) and the returned value is passed to
     * setText. The caller supplies the Context, so the label can differ from what the TextView's
     * own resources would give.
     */
    public static void setFilterTextLocale(EnumFilters ID, TextView text, Context context) {
        // With a null Context the whole switch is skipped and the TextView keeps whatever text it
        // had; nothing is cleared and no exception is thrown from this method.
        if (context != null) {
            switch (ID) {
                case MAIN_CAMERA:
                    // The singleton is fetched again on every case; nothing from Settings is
                    // stored here, so the result depends on the state Settings is in at call time.
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.camera));
                    break;
                case MAIN_OPEN_SHARE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.open));
                    break;
                case MAIN_OPEN_IMAGE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.open_image));
                    break;
                case MAIN_OPEN_VIDEO:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.open_video));
                    break;
                case MAIN_SAVE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.save));
                    break;
                case MAIN_SHARE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.share));
                    break;
                case MAIN_SETTINGS:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.settings));
                    break;
                case MAIN_HELP:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.help));
                    break;
                case GROUP_ARTISTIC:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.group_artistic));
                    break;
                case GROUP_BASIC:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.group_basic));
                    break;
                case GROUP_COLOR:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.group_color));
                    break;
                case GROUP_FAVORITE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.group_favorites));
                    break;
                case GROUP_MAIN:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.group_main_menu));
                    break;
                case GROUP_MODERN:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.group_abstract));
                    break;
                case GROUP_PHOTO:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.group_photo));
                    break;
                case GROUP_STRUCTURE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.group_structure));
                    break;
                case AIRBRUSH:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_airbrush));
                    break;
                case ASCII:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_ascii));
                    break;
                case BLUE_METAL:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_blue_metal));
                    break;
                case BLUR:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_blur));
                    break;
                case BRIGHTNESS:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_brightness));
                    break;
                case BW_COLOR_FILTERS:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_bw_color_filters));
                    break;
                case BW_PHOTO:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_bw_film));
                    break;
                case CANVAS:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_canvas));
                    break;
                case CARTOON:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_cartoon));
                    break;
                case COLD:
                    // COLD and WARM both look up filter_temperature, just as in setFilterText.
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_temperature));
                    break;
                case COLOR_NEO:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_modern));
                    break;
                case COLOR_SHIFT:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_color_shift));
                    break;
                case COLORIZE_BW:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_colorize));
                    break;
                case COMICS:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_comics));
                    break;
                case CONTRAST:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_contrast));
                    break;
                // CRT_TV is not looked up through getLocaleString; the literal text is set
                // directly, so it stays the same in every locale.
                case CRT_TV:
                    text.setText("CRT TV");
                    break;
                case CYANOTYPE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_cyanotype));
                    break;
                case DAWN:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_dawn));
                    break;
                case DITHER:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_dither));
                    break;
                case DRAW:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_draw));
                    break;
                case DUO_CHROME:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_duo_chromatic));
                    break;
                case GAME_CONSOLE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_game_console));
                    break;
                case FADEOUT:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_fadeout));
                    break;
                case FILM_DUST:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_film_dust));
                    break;
                case FLARE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_flare));
                    break;
                case CHARCOAL:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_charcoal));
                    break;
                case CHROMATIC_ABERRATION:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_chromatic_aberration));
                    break;
                case ILLUSTRATION:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_illustration));
                    break;
                case IMPRESSIONISM:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_impressionism));
                    break;
                case INTERLACE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_interlace));
                    break;
                case INVERT:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_invert));
                    break;
                case LIGHT_LEAK:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_light_leak));
                    break;
                // LINEAR only breaks without calling setText, so the TextView keeps its previous
                // text. The same holds for MOSAIC, VELVET and WARHOL_4, unlike the empty string
                // written for FAV_ADD and the default branch.
                case LINEAR:
                    break;
                case MIRROR:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_mirror));
                    break;
                case MONOCHROME:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_monochrome));
                    break;
                case MORPH:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_morph));
                    break;
                // MOSAIC leaves the text untouched, like LINEAR above.
                case MOSAIC:
                    break;
                case NEWSPAPERS:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_newspaper));
                    break;
                case OLD_GRAPHICS_CARD:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_graphics_card));
                    break;
                case OLD_PHOTOGRAPHY:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_old_photo));
                    break;
                case PAINTING:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_painting));
                    break;
                case PENCIL:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_pencil));
                    break;
                case POINTILLISM:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_pointillism));
                    break;
                // POP_ART uses the same literal as setFilterText and skips the locale lookup.
                case POP_ART:
                    text.setText("Pop Art");
                    break;
                case PAPER:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_paper));
                    break;
                case PIXELATE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_pixelate));
                    break;
                case PHOTO_HIGHKEY:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_high_key));
                    break;
                case PHOTO_LOWKEY:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_low_key));
                    break;
                case RAIN:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_rain));
                    break;
                case RASTERIZE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_rasterize));
                    break;
                case SATURATION:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_saturation));
                    break;
                case SCALE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_scale));
                    break;
                case SEPIA:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_sepia));
                    break;
                case SILHOUETTE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_silhouette));
                    break;
                case SPEECH_BUBBLE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_speech_bubbles));
                    break;
                case TRIM:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_trim));
                    break;
                // VELVET leaves the text untouched; setFilterText would show a literal label for
                // it instead.
                case VELVET:
                    break;
                case VINTAGE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_vintage));
                    break;
                case VIGNETTE:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_vignette));
                    break;
                // WARHOL_4 leaves the text untouched; setFilterText would show a literal label for
                // it instead.
                case WARHOL_4:
                    break;
                case WARM:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_temperature));
                    break;
                case WATERCOLOR:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_watercolor));
                    break;
                case X_PROCESS:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_x_process));
                    break;
                case X_RAY:
                    text.setText(Settings.getInstance().getLocaleString(context, R.string.filter_x_ray));
                    break;
                // FAV_ADD clears the label, matching setFilterText, so its tile shows only the add
                // icon.
                case FAV_ADD:
                    text.setText("");
                    break;
                // Unlisted constants, NONE included, get an empty label here, so a constant added
                // to EnumFilters without a case shows as blank text.
                default:
                    text.setText("");
                    break;
            }
        }
    }

    /**
     * Only NONE maps to HALF and every other value, including the menu and group entries, maps to
     * FULL. For example, NONE returns HALF and BLUR returns FULL. A null argument throws
     * NullPointerException at the switch.
     */
    public static EnumPreviewSize getFilterPreviewSize(EnumFilters filter) {
        switch (filter) {
            case NONE : return EnumPreviewSize.HALF;
            default : return EnumPreviewSize.FULL;
        }
    }

    /**
     * Returns true only for the filters listed in the fall-through cases, which all share the
     * single return true at the end. Menu entries, groups, NONE, FAV_ADD and filters such as
     * CARTOON, COMICS, DRAW, MORPH, SCALE, TRIM and WARHOL_4 fall to the default and return false.
     */
    public static boolean isBlendableFilter(EnumFilters ID) {
        switch  (ID) {
            // The cases have no statements of their own and fall through to the return at the end
            // of the list; placing a new constant anywhere in this run makes it blendable.
            case AIRBRUSH :
            case ASCII :
            case BLUE_METAL :
            case BLUR :
            case BRIGHTNESS :
            case BW_COLOR_FILTERS :
            case BW_PHOTO :
            case CANVAS :
            case COLD :
            case COLOR_NEO :
            case COLOR_SHIFT :
            case COLORIZE_BW :
            case CONTRAST :
            case CRT_TV :
            case CYANOTYPE :
            case DAWN :
            case DITHER :
            case DUO_CHROME :
            case FADEOUT :
            case FLARE :
            case CHARCOAL :
            case CHROMATIC_ABERRATION :
            case ILLUSTRATION :
            case IMPRESSIONISM :
            case INTERLACE :
            case INVERT :
            case LIGHT_LEAK :
            case MIRROR :
            case MONOCHROME :
            case OLD_PHOTOGRAPHY :
            case PAINTING :
            case PENCIL :
            case POINTILLISM :
            case POP_ART :
            case PAPER:
            case PIXELATE :
            case PHOTO_HIGHKEY :
            case PHOTO_LOWKEY :
            case RAIN :
            case SATURATION :
            case SEPIA :
            case SILHOUETTE :
            case VELVET :
            case VINTAGE :
            case VIGNETTE :
            case WARM :
            case WATERCOLOR :
            case X_PROCESS :
            case X_RAY : return true;
            default : return false;
        }
    }

    /**
     * Decides which entries are available in video mode. The set overlaps isBlendableFilter but is
     * not the same: ASCII and MIRROR are blendable but not video filters, while CARTOON, COMICS,
     * GAME_CONSOLE, NEWSPAPERS, OLD_GRAPHICS_CARD and RASTERIZE are video filters but not
     * blendable.
     */
    public static boolean isVideoFilter(EnumFilters ID) {
        switch  (ID) {
            // Five menu entries count as video-capable: camera, open image, open video, settings
            // and help. MAIN_SAVE, MAIN_SHARE and MAIN_OPEN_SHARE are not listed and return false,
            // as does every GROUP_ constant.
            case MAIN_CAMERA :
            case MAIN_OPEN_IMAGE :
            case MAIN_OPEN_VIDEO :
            case MAIN_SETTINGS :
            case MAIN_HELP :
            case AIRBRUSH :
            case BLUE_METAL :
            case BLUR :
            case BRIGHTNESS :
            case BW_COLOR_FILTERS :
            case BW_PHOTO :
            case CANVAS :
            case CARTOON:
            case COLD :
            case COLOR_NEO :
            case COLOR_SHIFT :
            case COLORIZE_BW :
            case COMICS:
            case CONTRAST :
            case CRT_TV :
            case CYANOTYPE :
            case DAWN :
            case DITHER :
            case DUO_CHROME :
            case GAME_CONSOLE:
            case FADEOUT :
            case FLARE :
            case CHARCOAL :
            case CHROMATIC_ABERRATION :
            case ILLUSTRATION :
            case IMPRESSIONISM :
            case INTERLACE :
            case INVERT :
            case LIGHT_LEAK :
            case MONOCHROME :
            case NEWSPAPERS:
            case OLD_GRAPHICS_CARD:
            case OLD_PHOTOGRAPHY :
            case PAINTING :
            case PENCIL :
            case POINTILLISM :
            case POP_ART :
            case PAPER :
            case PIXELATE :
            case PHOTO_HIGHKEY :
            case PHOTO_LOWKEY :
            case RAIN :
            case RASTERIZE:
            case SATURATION :
            case SEPIA :
            case SILHOUETTE :
            case VELVET :
            case VINTAGE :
            case VIGNETTE :
            case WARM :
            case WATERCOLOR :
            case X_PROCESS :
            // All the listed cases fall through to this single return; any constant not listed,
            // NONE included, returns false.
            case X_RAY : return true;
            default : return false;
        }
    }

    /**
     * Chooses HIGH when the main filter's ordinal is in the listed set; otherwise it checks the
     * blend filter against the same set, and LOW is the result in every remaining case. For
     * example, an ID with ordinal 49 returns HIGH whatever the blend; an unlisted ID with a blend
     * of ordinal 14 returns HIGH; an unlisted ID with a null blend or NONE returns LOW. A null ID
     * throws NullPointerException when ordinal() is called.
     */
    public static EnumBitRate getVideoBitRate(EnumFilters ID, EnumFilters IDBlend) {
        // cases are EnumFilters ordinals
        switch (ID.ordinal()) {
            // Because these are ordinals, inserting, removing or reordering constants in
            // EnumFilters changes which filters land in this set without any change to this
            // method, and the same holds for getVideoFrameRate.
            case 49:
            case 88:
            case 37:
            case 77:
            case 21:
            case 14:
            case 15:
            case 76:
            case 18:
            case 55:
            case 20:
            case 52:
                return EnumBitRate.HIGH;
            default:
                // The blend filter counts only when it is non-null and not NONE; NONE is rejected
                // before its ordinal is looked at, so it can never raise the bit rate even if its
                // ordinal were in the set.
                if (IDBlend != null && IDBlend != EnumFilters.NONE) {
                    // This list must match the one above, so that a filter gets the same bit rate
                    // whether it is the main filter or the blend.
                    switch (IDBlend.ordinal()) {
                        case 49:
                        case 88:
                        case 37:
                        case 77:
                        case 21:
                        case 14:
                        case 15:
                        case 76:
                        case 18:
                        case 55:
                        case 20:
                        case 52:
                            return EnumBitRate.HIGH;
                        default:
                            return EnumBitRate.LOW;
                    }
                } else return EnumBitRate.LOW;
        }
    }

    /**
     * Returns 12 when the main filter's ordinal is in the listed set, else 12 when a non-null,
     * non-NONE blend filter's ordinal is, and 15 otherwise. The set overlaps the bit-rate set in
     * ordinals 14, 20, 21 and 55, so those filters get both HIGH bit rate and 12 fps. For example,
     * an ID with ordinal 22 and a blend of ordinal 49 gives 12; an unlisted ID with a blend of
     * ordinal 49 gives 15.
     */
    public static int getVideoFrameRate(EnumFilters ID, EnumFilters IDBlend) {
        // cases are EnumFilters ordinals
        switch (ID.ordinal()) {
            // These ordinals are tied to EnumFilters declaration order, just like the bit-rate
            // table, so changes to that enum have to be checked against both tables.
            case 22:
            case 13:
            case 50:
            case 85:
            case 21:
            case 14:
            case 54:
            case 75:
            case 48:
            case 86:
            case 47:
            case 23:
            case 55:
            case 20:
                return 12; // 12 fps
            default:
                // As in getVideoBitRate, a null or NONE blend skips the second lookup and the
                // result is the default 15.
                if (IDBlend != null && IDBlend != EnumFilters.NONE) {
                    // The blend check uses the same ordinal list as the main check above, so
                    // editing one list without the other makes a filter's frame rate depend on
                    // whether it is the main filter or the blend.
                    switch (IDBlend.ordinal()) {
                        case 22:
                        case 13:
                        case 50:
                        case 85:
                        case 21:
                        case 14:
                        case 54:
                        case 75:
                        case 48:
                        case 86:
                        case 47:
                        case 23:
                        case 55:
                        case 20:
                            return 12;
                        // Reached when neither the main nor the blend filter is in the set; this
                        // gives the same 15 as the branch with no blend filter.
                        default:
                            return 15; // 15 fps
                    }
                } else return 15;
        }
    }

    /**
     * Returns true for WATERCOLOR only; every other constant, menu and group entries included,
     * returns false. A null ID throws NullPointerException at the switch.
     */
    public static boolean isFullVersionFilter(EnumFilters ID) {
        switch (ID) {
            case WATERCOLOR: return true;
            default: return false;
        }
    }

    /**
     * Returns a per-filter fraction between 0.5 and 1.0 for the listed cases and 1.0 for
     * everything else. For example, LIGHT_LEAK and INTERLACE return 0.5, CANVAS and PAPER 0.8,
     * COLOR_NEO 0.65, VINTAGE 0.75, and the BRIGHTNESS-to-X_PROCESS group 0.6, while BLUR, NONE
     * and menu entries return 1.0.
     */
    public static float filterDefaultIntensityRatio(EnumFilters ID) {
        switch (ID){
            case LIGHT_LEAK : return 0.5f;
            case INTERLACE : return 0.5f;
            case CANVAS : return 0.8f;
            case PAPER : return 0.8f;
            case COLOR_NEO : return 0.65f;
            case BRIGHTNESS : return 0.6f;
            case COLD : return 0.6f;
            case CONTRAST : return 0.6f;
            case FADEOUT : return 0.6f;
            case SATURATION : return 0.6f;
            case VIGNETTE : return 0.6f;
            case X_PROCESS : return 0.6f;
            case VINTAGE : return 0.75f;
            // Any constant without its own case, including ones added to EnumFilters later, gets
            // the full 1.0 value.
            default: return 1.0f;
        }
    }
}
