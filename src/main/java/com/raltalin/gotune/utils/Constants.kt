/*
 * Defines the app's shared constants as top-level values: font file names, the built-in equalizer
 * presets and three lists of icon strings. ORIGINAL_PRESET and NEW_PRESET are built directly as
 * PresetModel objects. They carry the peaks from EQValues.getDefaultEQPeakList() and names read
 * from resources through GoTuneApplication.context. The nine genre presets are instead kept as
 * JSON text, which some other code must parse before use. Kotlin initializes all top-level
 * properties of one file together on first access. Reading any value here, even a font name,
 * therefore runs every context.getString call, so GoTuneApplication.context must already be set by
 * then.
 */
package com.raltalin.gotune.utils

import com.raltalin.gotune.GoTuneApplication
import com.raltalin.gotune.R
import com.raltalin.gotune.domain.model.PresetModel
import com.raltalin.gotune.domain.model.equalizer.EQValues

/*************************************
 **  Containing all the constants   **
 *************************************/

/************  Fonts Contents *************/
val TYPE_DIN_PRO_BOLD = "DINPro-Bold.otf"
/**
 * Each font value is only a file name with its extension and no folder. Whatever loads the fonts
 * has to supply the location, and a renamed asset file has to be renamed here too.
 */
val TYPE_DIN_PRO_LIGHT = "DINPro-Light.otf"
val TYPE_DIN_PRO_MEDIUM = "DINPro-Medium.otf"
val TYPE_DIN_PRO_REGULAR = "DINPro-Regular.otf"
/**
 * Unlike the four DIN Pro weights above, which are .otf files, this one is a .ttf file. Any loader
 * has to accept both formats.
 */
val TYPE_GO_TUNE = "go-tune.ttf"


/**
 * Original preset model with the default EQ peaks.
 */
val ORIGINAL_PRESET = PresetModel(
    id = 0,
    position = 0,
    symbol = GoTuneApplication.context.getString(R.string.original),
    name = GoTuneApplication.context.getString(R.string.preset_name_original),
    isConst = true,
    eqPeakList = EQValues.getDefaultEQPeakList()
)

/************** Predefined presets ***************/
val ROCK_PRESET =
            "{\"id\":0, \"position\":1, \"symbol\":\"r\", \"name\":\"Hard Rock\", \"const\":false, \"selected\":false, " +
            "\"eqPeakList\":[" +
            "{\"frequency\":59, \"gain\":6.9, \"quality\":1.0}, " +
            "{\"frequency\":137, \"gain\":7.1, \"quality\":1.0}, " +
            "{\"frequency\":294, \"gain\":6.8, \"quality\":1.0}, " +
            "{\"frequency\":606, \"gain\":5.5, \"quality\":1.0}, " +
            "{\"frequency\":1232, \"gain\":4.0, \"quality\":1.0}, " +
            "{\"frequency\":2483, \"gain\":5.6, \"quality\":1.0}, " +
            "{\"frequency\":4986, \"gain\":6.4, \"quality\":1.0}, " +
            "{\"frequency\":9990, \"gain\":6.8, \"quality\":1.0}, " +
            "{\"frequency\":20000, \"gain\":7.5, \"quality\":1.0}" +
            "]}"

/**
 * Each genre preset keeps the same JSON shape: id 0, a fixed position, a one-letter symbol, a
 * name, const and selected both false, and nine peaks with quality 1.0. Here the last band sits at
 * 16953 Hz, not the 20000 Hz the other presets end on. Two of its mid bands are cuts (-1.5 and
 * -1.0), so gains may be negative.
 */
val CLASSIC_PRESET =
        "{\"id\":0, \"position\":2, \"symbol\":\"n\", \"name\":\"Classic\", \"const\":false, \"selected\":false, " +
        "\"eqPeakList\":[" +
        "{\"frequency\":59, \"gain\":4.9, \"quality\":1.0}, " +
        "{\"frequency\":137, \"gain\":4.0, \"quality\":1.0}, " +
        "{\"frequency\":294, \"gain\":3.5, \"quality\":1.0}, " +
        "{\"frequency\":606, \"gain\":2.5, \"quality\":1.0}, " +
        "{\"frequency\":1232, \"gain\":-1.5, \"quality\":1.0}, " +
        "{\"frequency\":2483, \"gain\":-1.0, \"quality\":1.0}, " +
        "{\"frequency\":4986, \"gain\":2.2, \"quality\":1.0}, " +
        "{\"frequency\":9990, \"gain\":3.3, \"quality\":1.0}, " +
        "{\"frequency\":16953, \"gain\":4.6, \"quality\":1.0}" +
        "]}"

/**
 * Position 3 with symbol "i". Every band is a boost, ranging from 2.9 dB at 1232 Hz up to 7.6 dB
 * at 59 Hz, on the same nine-band frequency grid as the rock preset above.
 */
val BLUES_PRESET =
            "{\"id\":0, \"position\":3, \"symbol\":\"i\", \"name\":\"Blues\", \"const\":false, \"selected\":false, " +
            "\"eqPeakList\":[" +
            "{\"frequency\":59, \"gain\":7.6, \"quality\":1.0}, " +
            "{\"frequency\":137, \"gain\":4.8, \"quality\":1.0}, " +
            "{\"frequency\":294, \"gain\":7.3, \"quality\":1.0}, " +
            "{\"frequency\":606, \"gain\":4.2, \"quality\":1.0}, " +
            "{\"frequency\":1232, \"gain\":2.9, \"quality\":1.0}, " +
            "{\"frequency\":2483, \"gain\":5.8, \"quality\":1.0}, " +
            "{\"frequency\":4986, \"gain\":5.9, \"quality\":1.0}, " +
            "{\"frequency\":9990, \"gain\":5.9, \"quality\":1.0}, " +
            "{\"frequency\":20000, \"gain\":4.9, \"quality\":1.0}" +
            "]}"

/**
 * The name "Rock&Roll" holds a bare ampersand, which is legal inside a JSON string. The extra
 * space after 606 is whitespace that JSON ignores, so that entry parses like the others.
 */
val ROCK_N_ROLL_PRESET =
            "{\"id\":0, \"position\":4, \"symbol\":\"m\", \"name\":\"Rock&Roll\", \"const\":false, \"selected\":false, " +
            "\"eqPeakList\":[" +
            "{\"frequency\":59, \"gain\":5.5, \"quality\":1.0}, " +
            "{\"frequency\":137, \"gain\":6.4, \"quality\":1.0}, " +
            "{\"frequency\":294, \"gain\":6.3, \"quality\":1.0}, " +
            "{\"frequency\":606,  \"gain\":3.9, \"quality\":1.0}, " +
            "{\"frequency\":1232, \"gain\":2.2, \"quality\":1.0}, " +
            "{\"frequency\":2483, \"gain\":3.2, \"quality\":1.0}, " +
            "{\"frequency\":4986, \"gain\":4.1, \"quality\":1.0}, " +
            "{\"frequency\":9990, \"gain\":5.2, \"quality\":1.0}, " +
            "{\"frequency\":20000, \"gain\":6.0, \"quality\":1.0}" +
            "]}"

/**
 * The third band here is 215 Hz, where most other presets use 294 Hz, so the band frequencies are
 * not shared across presets. Its 0.0 gain leaves that band flat, while the 606 to 2483 Hz bands
 * are cut.
 */
val JAZZ_PRESET =
            "{\"id\":0, \"position\":5, \"symbol\":\"h\", \"name\":\"Jazz\", \"const\":false, \"selected\":false, " +
            "\"eqPeakList\":[" +
            "{\"frequency\":59, \"gain\":2.0, \"quality\":1.0}, " +
            "{\"frequency\":137, \"gain\":2.2, \"quality\":1.0}, " +
            "{\"frequency\":215, \"gain\":0.0, \"quality\":1.0}, " +
            "{\"frequency\":606, \"gain\":-1.7, \"quality\":1.0}, " +
            "{\"frequency\":1232, \"gain\":-2.1, \"quality\":1.0}, " +
            "{\"frequency\":2483, \"gain\":-1.7, \"quality\":1.0}, " +
            "{\"frequency\":4986, \"gain\":0.6, \"quality\":1.0}, " +
            "{\"frequency\":9990, \"gain\":2.2, \"quality\":1.0}, " +
            "{\"frequency\":20000, \"gain\":3.3, \"quality\":1.0}" +
            "]}"

/**
 * Position 6 with symbol "g". It follows the usual grid with a mild mid cut: gains fall from 2.3
 * dB at 59 Hz to -1.2 dB at 1232 Hz, then rise back to 3.3 dB at 20000 Hz.
 */
val SOUL_PRESET =
            "{\"id\":0, \"position\":6, \"symbol\":\"g\", \"name\":\"Soul\", \"const\":false, \"selected\":false, " +
            "\"eqPeakList\":[" +
            "{\"frequency\":59, \"gain\":2.3, \"quality\":1.0}, " +
            "{\"frequency\":137, \"gain\":2.2, \"quality\":1.0}, " +
            "{\"frequency\":294, \"gain\":0.1, \"quality\":1.0}, " +
            "{\"frequency\":606, \"gain\":-1.1, \"quality\":1.0}, " +
            "{\"frequency\":1232, \"gain\":-1.2, \"quality\":1.0}, " +
            "{\"frequency\":2483, \"gain\":-0.8, \"quality\":1.0}, " +
            "{\"frequency\":4986, \"gain\":0.6, \"quality\":1.0}, " +
            "{\"frequency\":9990, \"gain\":1.8, \"quality\":1.0}, " +
            "{\"frequency\":20000, \"gain\":3.3, \"quality\":1.0}" +
            "]}"

/**
 * Position 7 with symbol "s". All gains are positive. The lowest is 1.5 dB at 606 Hz, and the
 * highs climb to 5.7 dB at 20000 Hz.
 */
val DANCE_PRESET =
            "{\"id\":0, \"position\":7, \"symbol\":\"s\", \"name\":\"Dance\", \"const\":false, \"selected\":false, " +
            "\"eqPeakList\":[" +
            "{\"frequency\":59, \"gain\":4.5, \"quality\":1.0}, " +
            "{\"frequency\":137, \"gain\":4.4, \"quality\":1.0}, " +
            "{\"frequency\":294, \"gain\":1.9, \"quality\":1.0}, " +
            "{\"frequency\":606, \"gain\":1.5, \"quality\":1.0}, " +
            "{\"frequency\":1232, \"gain\":3.1, \"quality\":1.0}, " +
            "{\"frequency\":2483, \"gain\":3.2, \"quality\":1.0}, " +
            "{\"frequency\":4986, \"gain\":3.7, \"quality\":1.0}, " +
            "{\"frequency\":9990, \"gain\":4.7, \"quality\":1.0}, " +
            "{\"frequency\":20000, \"gain\":5.7, \"quality\":1.0}" +
            "]}"

/**
 * The 294 Hz gain is written as 0 rather than 0.0, which is the same number in JSON. The eighth
 * band is 9781 Hz instead of 9990 Hz. Unlike most presets, both ends are cut (-1.8 dB and -1.7 dB)
 * while the middle is boosted.
 */
val POP_PRESET =
            "{\"id\":0, \"position\":8, \"symbol\":\"k\", \"name\":\"POP\", \"const\":false, \"selected\":false, " +
            "\"eqPeakList\":[" +
            "{\"frequency\":59, \"gain\":-1.8, \"quality\":1.0}, " +
            "{\"frequency\":137, \"gain\":-1.5, \"quality\":1.0}, " +
            "{\"frequency\":294, \"gain\":0, \"quality\":1.0}, " +
            "{\"frequency\":606, \"gain\":1.7, \"quality\":1.0}, " +
            "{\"frequency\":1232, \"gain\":1.8, \"quality\":1.0}, " +
            "{\"frequency\":2483, \"gain\":1.8, \"quality\":1.0}, " +
            "{\"frequency\":4986, \"gain\":0.3, \"quality\":1.0}, " +
            "{\"frequency\":9781, \"gain\":-1.6, \"quality\":1.0}, " +
            "{\"frequency\":20000, \"gain\":-1.7, \"quality\":1.0}" +
            "]}"

/**
 * Position 9 is the highest among the predefined presets. ORIGINAL_PRESET uses 0 and NEW_PRESET
 * uses 999, so sorting by position gives original first, then genres 1 to 9, then the "+" entry.
 * Every JSON id is 0, so position, not id, tells these apart before they are saved.
 */
val LATIN_PRESET =
            "{\"id\":0, \"position\":9, \"symbol\":\"l\", \"name\":\"Latin\", \"const\":false, \"selected\":false, " +
            "\"eqPeakList\":[" +
            "{\"frequency\":59, \"gain\":6.6, \"quality\":1.0}, " +
            "{\"frequency\":137, \"gain\":7.5, \"quality\":1.0}, " +
            "{\"frequency\":294, \"gain\":5.8, \"quality\":1.0}, " +
            "{\"frequency\":606, \"gain\":4.1, \"quality\":1.0}, " +
            "{\"frequency\":1232, \"gain\":3.0, \"quality\":1.0}, " +
            "{\"frequency\":2483, \"gain\":3.8, \"quality\":1.0}, " +
            "{\"frequency\":4986, \"gain\":5.1, \"quality\":1.0}, " +
            "{\"frequency\":9990, \"gain\":5.4, \"quality\":1.0}, " +
            "{\"frequency\":20000, \"gain\":5.4, \"quality\":1.0}" +
            "]}"
/***********************************************/

/**
 * Preset entry shown with the "+" symbol, using the default EQ peaks.
 */
val NEW_PRESET = PresetModel(
    id = 0,
    position = 999,
    symbol = GoTuneApplication.context.getString(R.string.plus),
    name = GoTuneApplication.context.getString(R.string.preset_name_new),
    isConst = false,
    eqPeakList = EQValues.getDefaultEQPeakList()
)

/*********** Icon const lists ***********/
val MUSICAL_STYLES_ICONS_LIST = listOf(
    GoTuneApplication.context.getString(R.string.soul),
    GoTuneApplication.context.getString(R.string.saxophone),
    GoTuneApplication.context.getString(R.string.guitar),
    GoTuneApplication.context.getString(R.string.headset),
    GoTuneApplication.context.getString(R.string.cap),
    GoTuneApplication.context.getString(R.string.tape),
    GoTuneApplication.context.getString(R.string.rock_n_roll),
    GoTuneApplication.context.getString(R.string.guitar1),
    GoTuneApplication.context.getString(R.string.disco),
    GoTuneApplication.context.getString(R.string.game),
    GoTuneApplication.context.getString(R.string.mask),
    GoTuneApplication.context.getString(R.string.guitar2),
    GoTuneApplication.context.getString(R.string.dance),
    GoTuneApplication.context.getString(R.string.guitar3),
    GoTuneApplication.context.getString(R.string.earth),
    )

/**
 * Each entry is read from resources only once, when this file is initialized. A later change of
 * app language will not refresh these strings until the process restarts. The list holds 11
 * entries in a fixed order, so anything that stores an index into it depends on that order.
 */
val ACTIVITIES_ICONS_LIST = listOf(
    GoTuneApplication.context.getString(R.string.bysicle),
    GoTuneApplication.context.getString(R.string.run),
    GoTuneApplication.context.getString(R.string.weight),
    GoTuneApplication.context.getString(R.string.flip_flops),
    GoTuneApplication.context.getString(R.string.shoes),
    GoTuneApplication.context.getString(R.string.plane),
    GoTuneApplication.context.getString(R.string.train),
    GoTuneApplication.context.getString(R.string.book),
    GoTuneApplication.context.getString(R.string.joistic),
    GoTuneApplication.context.getString(R.string.luggage),
    GoTuneApplication.context.getString(R.string.gb_flag),
    )

/**
 * Holds 10 entries, also resolved once at initialization. The trailing comma after the last
 * element is allowed by Kotlin and adds no entry.
 */
val OTHERS_ICONS_LIST = listOf(
    GoTuneApplication.context.getString(R.string.statue_of_liberty),
    GoTuneApplication.context.getString(R.string.italy),
    GoTuneApplication.context.getString(R.string.film),
    GoTuneApplication.context.getString(R.string.radio),
    GoTuneApplication.context.getString(R.string.bear),
    GoTuneApplication.context.getString(R.string.resort),
    GoTuneApplication.context.getString(R.string.snowflake),
    GoTuneApplication.context.getString(R.string.leaf),
    GoTuneApplication.context.getString(R.string.butterfly),
    GoTuneApplication.context.getString(R.string.house),
)
