package ru.tellevan.android.beam;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the international calling code of a uniform number ("+79161234567" gives "7") and the
 * ANSI code of its country ("RU"). Unknown numbers give "" and "--".
 */
public class CountryCode {

	// calling code followed by the ANSI code; shared codes name the main country
	private static final String CODES = "1US 7RU 20EG 211SS 212MA 213DZ 216TN 218LY 220GM 221SN "
			+ "222MR 223ML 224GN 225CI 226BF 227NE 228TG 229BJ 230MU 231LR 232SL 233GH 234NG 235TD "
			+ "236CF 237CM 238CV 239ST 240GQ 241GA 242CG 243CD 244AO 245GW 246IO 247GB 248SC 249SD "
			+ "250RW 251ET 252SO 253DJ 254KE 255TZ 256UG 257BI 258MZ 260ZM 261MG 262RE 263ZW 264NA "
			+ "265MW 266LS 267BW 268SZ 269KM 27ZA 290SH 291ER 297AW 298FO 299GL 30GR 31NL 32BE 33FR "
			+ "34ES 350GI 351PT 352LU 353IE 354IS 355AL 356MT 357CY 358FI 359BG 36HU 370LT 371LV "
			+ "372EE 373MD 374AM 375BY 376AD 377MC 378SM 379VA 380UA 381RS 382ME 383XK 385HR 386SI "
			+ "387BA 389MK 39IT 40RO 41CH 420CZ 421SK 423LI 43AT 44GB 45DK 46SE 47NO 48PL 49DE "
			+ "500FK 501BZ 502GT 503SV 504HN 505NI 506CR 507PA 508FR 509HT 51PE 52MX 53CU 54AR "
			+ "55BR 56CL 57CO 58VE 590FR 591BO 592GY 593EC 594FR 595PY 596FR 597SR 598UY 599NL "
			+ "60MY 61AU 62ID 63PH 64NZ 65SG 66TH 670TL 672NF 673BN 674NR 675PG 676TO 677SB 678VU "
			+ "679FJ 680PW 681WF 682CK 683NU 685WS 686KI 687NC 688TV 689PF 690TK 691FM 692MH 81JP "
			+ "82KR 84VN 850KP 852HK 853MO 855KH 856LA 86CN 880BD 886TW 90TR 91IN 92PK 93AF 94LK "
			+ "95MM 960MV 961LB 962JO 963SY 964IQ 965KW 966SA 967YE 968OM 970PS 971AE 972IL 973BH "
			+ "974QA 975BT 976MN 977NP 98IR 992TJ 993TM 994AZ 995GE 996KG 998UZ";

	private static final Map<String, String> codes = new HashMap<String, String>();
	static {
		for (String code : CODES.split(" ")) {
			int l = code.length() - 2;
			codes.put(code.substring(0, l), code.substring(l));
		}
	}

	/**
	 * Calling codes are prefix-free, so the first known prefix of one to three digits is the code.
	 */
	public static String getCountryNumberCode(String number) {
		String digits = number.startsWith("+") ? number.substring(1) : number;
		String code = "";
		for (int l = 1; l <= 3 && l <= digits.length(); l++) {
			if (codes.containsKey(digits.substring(0, l))) {
				code = digits.substring(0, l);
				break;
			}
		}
		return code;
	}

	public static String getCountryCode(String number) {
		String code = getCountryNumberCode(number);
		String ansi = code.length() > 0 ? codes.get(code) : "--";
		// Kazakhstan shares code 7 with Russia and holds its 76 and 77 ranges
		if (code.equals("7") && number.matches("\\+?7[67].*")) {
			ansi = "KZ";
		}
		return ansi;
	}
}
