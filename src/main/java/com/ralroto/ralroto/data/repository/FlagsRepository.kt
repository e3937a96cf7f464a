/*
 * Turns a two-letter country code, given in any letter case or as null, into the Android drawable
 * resource id of a flag image, with a globe image as the fallback. The single method lower-cases
 * its input and matches it against fixed string labels in a `when` expression. The class holds no
 * fields, so results depend only on the argument and not on which instance is called or how often.
 * Callers get a non-null Int that can be handed straight to any API that takes a drawable resource
 * id.
 */
package com.ralroto.ralroto.data.repository

import com.ralroto.ralroto.R

/**
 * Stateless holder for the code-to-flag lookup; since it keeps nothing between calls, creating
 * extra instances or sharing one gives identical answers.
 */
class FlagsRepository {
    /**
     * Returns a drawable id for the code, never null: null input, an unknown code, a code with
     * surrounding spaces (" us") or a longer string ("usa") all miss every label and end in the
     * globe fallback. Some codes share one image: "gf" gives the same id as "fr", while "re" and
     * "yt" give the same id as "mq". So an id cannot be mapped back to a single code, and changing
     * one of those drawables changes the flag shown for every code that points at it.
     */
    fun getFlagResByCountryCode(code: String?): Int {
        // The safe call keeps a null code null, and null equals no string label, so it reaches
        // else. Lower-casing makes matching case-insensitive; for example "GF" becomes "gf" and
        // yields ic_france_flag, and "Us" yields the United States flag. Branches are tried top to
        // bottom and the first equal label wins. Every label here is distinct, so the unsorted
        // order (in, us and pk first, cf before cd, tz before tm, ab last) does not change any
        // result. Adding a label that repeats an earlier one would make the later branch
        // unreachable. The "tl", "tp" branch shows that one branch may list several codes.
        return when (code?.toLowerCase()) {
            "in" -> R.drawable.ic_india_flag
            "us" -> R.drawable.ic_united_states_of_america_flag
            "pk" -> R.drawable.ic_pakistan_flag
            "ad" -> R.drawable.ic_andorra_flag
            "ae" -> R.drawable.ic_united_arab_emirates_flag
            "af" -> R.drawable.ic_afghanistan_flag
            "ag" -> R.drawable.ic_antigua_and_barbuda_flag
            "ai" -> R.drawable.ic_anguilla_flag
            "al" -> R.drawable.ic_albania_flag
            "am" -> R.drawable.ic_armenia_flag
            "ao" -> R.drawable.ic_angola_flag
            "aq" -> R.drawable.flag_antarctica
            "ar" -> R.drawable.ic_argentina_flag
            "as" -> R.drawable.ic_american_samoa_flag
            "at" -> R.drawable.ic_austria_flag
            "au" -> R.drawable.ic_australia_flag
            "aw" -> R.drawable.ic_aruba_flag
            "ax" -> R.drawable.ic_aland_islands_flag
            "az" -> R.drawable.ic_azerbaijan_flag
            "ba" -> R.drawable.ic_bosnia_and_herzegovina_flag
            "bb" -> R.drawable.ic_barbados_flag
            "bd" -> R.drawable.ic_bangladesh_flag
            "be" -> R.drawable.ic_belgium_flag
            "bf" -> R.drawable.ic_burkina_faso_flag
            "bg" -> R.drawable.ic_bulgaria_flag
            "bh" -> R.drawable.ic_bahrain_flag
            "bi" -> R.drawable.ic_burundi_flag
            "bj" -> R.drawable.ic_benin_flag
            "bl" -> R.drawable.flag_transparent
            "bm" -> R.drawable.ic_bermuda_flag
            "bn" -> R.drawable.ic_brunei_flag
            "bo" -> R.drawable.ic_bolivia_flag
            "br" -> R.drawable.ic_brazil_flag
            "bs" -> R.drawable.ic_bahamas_flag
            "bt" -> R.drawable.ic_bhutan_flag
            "bw" -> R.drawable.ic_botswana_flag
            "by" -> R.drawable.ic_belarus_flag
            "bz" -> R.drawable.ic_belize_flag
            "ca" -> R.drawable.ic_canada_flag
            "cc" -> R.drawable.ic_cocos_island_flag
            "cf" -> R.drawable.ic_central_african_republic_flag
            "cd" -> R.drawable.ic_democratic_republic_of_congo_flag
            "cg" -> R.drawable.ic_republic_of_the_congo_flag
            "ch" -> R.drawable.ic_switzerland_flag
            "ci" -> R.drawable.flag_cote_divoire
            "ck" -> R.drawable.ic_cook_islands_flag
            "cl" -> R.drawable.ic_chile_flag
            "cm" -> R.drawable.ic_cameroon_flag
            "cn" -> R.drawable.ic_china_flag
            "co" -> R.drawable.ic_colombia_flag
            "cr" -> R.drawable.ic_costa_rica_flag
            "cu" -> R.drawable.ic_cuba_flag
            "cv" -> R.drawable.ic_cape_verde_flag
            "cw" -> R.drawable.ic_curacao_flag
            "cx" -> R.drawable.ic_christmas_island_flag
            "cy" -> R.drawable.ic_cyprus_flag
            "cz" -> R.drawable.ic_czech_republic_flag
            "de" -> R.drawable.ic_germany_flag
            "dj" -> R.drawable.ic_djibouti_flag
            "dk" -> R.drawable.ic_denmark_flag
            "dm" -> R.drawable.ic_dominica_flag
            "do" -> R.drawable.ic_dominican_republic_flag
            "dz" -> R.drawable.ic_algeria_flag
            "ec" -> R.drawable.ic_ecuador_flag
            "ee" -> R.drawable.ic_estonia_flag
            "eg" -> R.drawable.ic_egypt_flag
            "eh" -> R.drawable.ic_western_sahara_flag
            "er" -> R.drawable.ic_eritrea_flag
            "es" -> R.drawable.ic_spain_flag
            "et" -> R.drawable.ic_ethiopia_flag
            "fi" -> R.drawable.ic_finland_flag
            "fj" -> R.drawable.ic_fiji_flag
            "fk" -> R.drawable.ic_falkland_islands_flag
            "fm" -> R.drawable.ic_micronesia_flag
            "fo" -> R.drawable.ic_faroe_islands_flag
            "fr" -> R.drawable.ic_france_flag
            "ga" -> R.drawable.ic_gabon_flag
            "gb" -> R.drawable.ic_united_kingdom_flag
            "gd" -> R.drawable.ic_grenada_flag
            "ge" -> R.drawable.ic_georgia_flag
            "gf" -> R.drawable.ic_france_flag
            "gg" -> R.drawable.ic_guernsey_flag
            "gh" -> R.drawable.ic_ghana_flag
            "gi" -> R.drawable.ic_gibraltar_flag
            "gl" -> R.drawable.ic_greenland_flag
            "gm" -> R.drawable.ic_gambia_flag
            "gn" -> R.drawable.ic_guinea_flag
            "gp" -> R.drawable.flag_guadeloupe
            "gq" -> R.drawable.ic_equatorial_guinea_flag
            "gr" -> R.drawable.ic_greece_flag
            "gt" -> R.drawable.ic_guatemala_flag
            "gu" -> R.drawable.ic_guam_flag
            "gw" -> R.drawable.ic_guinea_bissau_flag
            "gy" -> R.drawable.ic_guyana_flag
            "hk" -> R.drawable.ic_hong_kong_flag
            "hn" -> R.drawable.ic_honduras_flag
            "hr" -> R.drawable.ic_croatia_flag
            "ht" -> R.drawable.ic_haiti_flag
            "hu" -> R.drawable.ic_hungary_flag
            "id" -> R.drawable.ic_indonesia_flag
            "ie" -> R.drawable.ic_ireland_flag
            "il" -> R.drawable.ic_israel_flag
            "im" -> R.drawable.flag_isleof_man
            "io" -> R.drawable.ic_british_indian_ocean_territory_flag
            "iq" -> R.drawable.ic_iraq_flag
            "ir" -> R.drawable.ic_iran_flag
            "is" -> R.drawable.ic_iceland_flag
            "it" -> R.drawable.ic_italy_flag
            "je" -> R.drawable.ic_jersey_flag
            "jm" -> R.drawable.ic_jamaica_flag
            "jo" -> R.drawable.ic_jordan_flag
            "jp" -> R.drawable.ic_japan_flag
            "ke" -> R.drawable.ic_kenya_flag
            "kg" -> R.drawable.ic_kyrgyzstan_flag
            "kh" -> R.drawable.ic_cambodia_flag
            "ki" -> R.drawable.ic_kiribati_flag
            "km" -> R.drawable.ic_comoros_flag
            "kn" -> R.drawable.ic_saint_kitts_and_nevis_flag
            "kp" -> R.drawable.ic_north_korea_flag
            "kr" -> R.drawable.ic_south_korea_flag
            "kw" -> R.drawable.ic_kuwait_flag
            "ky" -> R.drawable.ic_cayman_islands_flag
            "kz" -> R.drawable.ic_kazakhstan_flag
            "la" -> R.drawable.ic_laos_flag
            "lb" -> R.drawable.ic_lebanon_flag
            "lc" -> R.drawable.ic_st_lucia_flag
            "li" -> R.drawable.ic_liechtenstein_flag
            "lk" -> R.drawable.ic_sri_lanka_flag
            "lr" -> R.drawable.ic_liberia_flag
            "ls" -> R.drawable.ic_lesotho_flag
            "lt" -> R.drawable.ic_lithuania_flag
            "lu" -> R.drawable.ic_luxembourg_flag
            "lv" -> R.drawable.ic_latvia_flag
            "ly" -> R.drawable.ic_libya_flag
            "ma" -> R.drawable.ic_morocco_flag
            "mc" -> R.drawable.ic_monaco_flag
            "md" -> R.drawable.ic_moldova_flag
            "me" -> R.drawable.ic_montenegro_flag
            "mf" -> R.drawable.flag_saint_martin
            "mg" -> R.drawable.ic_madagascar_flag
            "mh" -> R.drawable.ic_marshall_island_flag
            "mk" -> R.drawable.ic_republic_of_macedonia_flag
            "ml" -> R.drawable.ic_mali_flag
            "mm" -> R.drawable.ic_myanmar_flag
            "mn" -> R.drawable.ic_mongolia_flag
            "mo" -> R.drawable.ic_macao_flag
            "mp" -> R.drawable.ic_northern_marianas_islands_flag
            "mq" -> R.drawable.ic_martinique_flag
            "mr" -> R.drawable.ic_mauritania_flag
            "ms" -> R.drawable.ic_montserrat_flag
            "mt" -> R.drawable.ic_malta_flag
            "mu" -> R.drawable.ic_mauritius_flag
            "mv" -> R.drawable.ic_maldives_flag
            "mw" -> R.drawable.ic_malawi_flag
            "mx" -> R.drawable.ic_mexico_flag
            "my" -> R.drawable.ic_malaysia_flag
            "mz" -> R.drawable.ic_mozambique_flag
            "na" -> R.drawable.ic_namibia_flag
            "nc" -> R.drawable.flag_new_caledonia
            "ne" -> R.drawable.ic_niger_flag
            "nf" -> R.drawable.ic_norfolk_island_flag
            "ng" -> R.drawable.ic_nigeria_flag
            "ni" -> R.drawable.ic_nicaragua_flag
            "nl" -> R.drawable.ic_netherlands_flag
            "no" -> R.drawable.ic_norway_flag
            "np" -> R.drawable.ic_nepal_flag
            "nr" -> R.drawable.ic_nauru_flag
            "nu" -> R.drawable.ic_niue_flag
            "nz" -> R.drawable.ic_new_zealand_flag
            "om" -> R.drawable.ic_oman_flag
            "pa" -> R.drawable.ic_panama_flag
            "pe" -> R.drawable.ic_peru_flag
            "pf" -> R.drawable.ic_french_polynesia_flag
            "pg" -> R.drawable.ic_papua_new_guinea_flag
            "ph" -> R.drawable.ic_philippines_flag
            "pl" -> R.drawable.ic_republic_of_poland_flag
            "pm" -> R.drawable.flag_saint_pierre
            "pn" -> R.drawable.ic_pitcairn_islands_flag
            "pr" -> R.drawable.ic_puerto_rico_flag
            "ps" -> R.drawable.ic_palestine_flag
            "pt" -> R.drawable.ic_portugal_flag
            "pw" -> R.drawable.ic_palau_flag
            "py" -> R.drawable.ic_paraguay_flag
            "qa" -> R.drawable.ic_qatar_flag
            "re" -> R.drawable.ic_martinique_flag
            "ro" -> R.drawable.ic_romania_flag
            "rs" -> R.drawable.ic_serbia_flag
            "ru" -> R.drawable.ic_russia_flag
            "rw" -> R.drawable.ic_rwanda_flag
            "sa" -> R.drawable.ic_saudi_arabia_flag
            "sb" -> R.drawable.ic_solomon_islands_flag
            "sc" -> R.drawable.ic_seychelles_flag
            "sd" -> R.drawable.ic_sudan_flag
            "se" -> R.drawable.ic_sweden_flag
            "sg" -> R.drawable.ic_singapore_flag
            "sh" -> R.drawable.flag_saint_helena
            "si" -> R.drawable.ic_slovenia_flag
            "sk" -> R.drawable.ic_slovakia_flag
            "sl" -> R.drawable.ic_sierra_leone_flag
            "sm" -> R.drawable.ic_san_marino_flag
            "sn" -> R.drawable.ic_senegal_flag
            "so" -> R.drawable.ic_somalia_flag
            "sr" -> R.drawable.ic_suriname_flag
            "ss" -> R.drawable.ic_south_sudan_flag
            "st" -> R.drawable.ic_sao_tome_and_principe_flag
            "sv" -> R.drawable.ic_salvador_flag
            "sx" -> R.drawable.ic_sint_maarten_flag
            "sy" -> R.drawable.ic_syria_flag
            "sz" -> R.drawable.ic_swaziland_flag
            "tc" -> R.drawable.ic_turks_and_caicos_flag
            "td" -> R.drawable.ic_chad_flag
            "tg" -> R.drawable.ic_togo_flag
            "th" -> R.drawable.ic_thailand_flag
            "tj" -> R.drawable.ic_tajikistan_flag
            "tk" -> R.drawable.ic_tokelau_flag
            "tl", "tp" -> R.drawable.ic_east_timor_flag
            "tz" -> R.drawable.ic_tanzania_flag
            "tm" -> R.drawable.ic_turkmenistan_flag
            "tn" -> R.drawable.ic_tunisia_flag
            "to" -> R.drawable.ic_tonga_flag
            "tr" -> R.drawable.ic_turkey_flag
            "tt" -> R.drawable.ic_trinidad_and_tobago_flag
            "tv" -> R.drawable.ic_tuvalu_flag
            "tw" -> R.drawable.ic_taiwan_flag
            "ua" -> R.drawable.ic_ukraine_flag
            "ug" -> R.drawable.ic_uganda_flag
            "uy" -> R.drawable.ic_uruguay_flag
            "uz" -> R.drawable.ic_uzbekistn_flag
            "va" -> R.drawable.ic_vatican_city_flag
            "vc" -> R.drawable.ic_st_vincent_and_the_grenadines_flag
            "ve" -> R.drawable.ic_venezuela_flag
            "vg" -> R.drawable.ic_british_virgin_islands_flag
            "vi" -> R.drawable.ic_virgin_islands_flag
            "vn" -> R.drawable.ic_vietnam_flag
            "vu" -> R.drawable.ic_vanuatu_flag
            "wf" -> R.drawable.flag_wallis_and_futuna
            "ws" -> R.drawable.ic_samoa_flag
            "xk" -> R.drawable.ic_kosovo_flag
            "ye" -> R.drawable.ic_yemen_flag
            "yt" -> R.drawable.ic_martinique_flag
            "za" -> R.drawable.ic_south_africa_flag
            "zm" -> R.drawable.ic_zambia_flag
            "zw" -> R.drawable.ic_zimbabwe_flag
            "ab" -> R.drawable.ic_abkhazia_flag
            else -> R.drawable.ic_globe
        }
    }
}
