/*
 * Splits Hangul syllables into jamo letters and matches queries typed as initial consonants. A
 * syllable in 0xAC00..0xD7A3 is decoded as offset = initial*588 + medial*28 + final, and those
 * indices pick letters from CHOSUNG, JUNGSUNG and JONGSUNG. Characters outside that range pass
 * through unchanged. Several methods write doubled or compound consonants as two basic letters, so
 * typed text and stored text compare letter by letter. matchString compares each typed initial
 * with the initial of the syllable at the same position, and falls back to a substring search when
 * the query does not start with an initial.
 */
package com.zalleria.alozh.util;

public class ChosungSearchUtil {
    // 한글 시작과 끝
    public static final int HANGUL_BEGIN_UNICODE = 44032; // 가
    public static final int HANGUL_END_UNICODE = 55203; // 힣

    // 12593 ~ 12622
    public static final int CHOSUNG_UNICODE[] = {0x3131,0x3132,0x3134
            ,0x3137, 0x3138, 0x3139
            , 0x3141,0x3142, 0x3143
            , 0x3145,0x3146,0x3147,0x3148,0x3149,0x314a,0x314b,0x314c,0x314d,0x314e};
    /**
     * Same 19 letters as CHOSUNG_UNICODE, in the same order, as chars; the position is the initial
     * index from the syllable arithmetic, so the order must stay fixed.
     */
    public static final char CHOSUNG[] = {'ㄱ','ㄲ','ㄴ'
            ,'ㄷ','ㄸ','ㄹ'
            ,'ㅁ','ㅂ','ㅃ'
            ,'ㅅ','ㅆ','ㅇ','ㅈ','ㅉ','ㅊ','ㅋ','ㅌ','ㅍ','ㅎ'}; // 19자
    /**
     * Indexed by the medial number (offset / 28) % 21, following the Unicode syllable order.
     */
    public static final char JUNGSUNG[] = {'ㅏ','ㅐ','ㅑ'
            ,'ㅒ','ㅓ','ㅔ'
            ,'ㅕ','ㅖ','ㅗ'
            ,'ㅘ','ㅙ','ㅚ','ㅛ','ㅜ','ㅝ','ㅞ','ㅟ','ㅠ','ㅡ','ㅢ','ㅣ'}; // 21자
    /**
     * Indexed by offset % 28; slot 0 means no final consonant, and GetUTF8String handles it before
     * reaching this table.
     */
    public static final char JONGSUNG[] = {' ','ㄱ','ㄲ','ㄳ','ㄴ','ㄵ','ㄶ','ㄷ','ㄹ'
            ,'ㄺ','ㄻ','ㄼ','ㄽ','ㄾ','ㄿ','ㅀ','ㅁ','ㅂ','ㅄ','ㅅ','ㅆ','ㅇ'
            ,'ㅈ','ㅊ','ㅋ','ㅌ','ㅍ','ㅎ'}; // 28자

    /**
     * True only for the 19 standalone initial consonants; vowels such as ㅏ and compound finals
     * such as ㄳ give false.
     */
    public static boolean isHangulChosung(int u16) {
        boolean result = false;
        for (int i=0; i<19; i++) {
            if (CHOSUNG_UNICODE[i] == u16) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Spells each syllable out as jamo, writing doubled initials and compound or doubled finals as
     * two basic letters; the vowel is copied as one letter. Example: 값 has offset 18, so initial 0
     * gives ㄱ, medial (18/28)%21 = 0 gives ㅏ and final 18 gives ㅂㅅ, which yields ㄱㅏㅂㅅ.
     */
    public static String GetUTF8String(String strInput) {
        int[] hangul;
        StringBuffer strChoSung = new StringBuffer();
        StringBuffer strJongSung = new StringBuffer();
        StringBuffer strOut = new StringBuffer();

        hangul = convertStringToUnicode(strInput);

        for (int i=0; i<hangul.length; i++) {

            int n = hangul[i];
            if( (HANGUL_BEGIN_UNICODE <= n) && (n <= HANGUL_END_UNICODE) ) {
                // n is now 0..11171, and 11171 / 588 is 18, so the % 19 below never changes the
                // index.
                n = n - HANGUL_BEGIN_UNICODE;
                // n = (초성,중성,종성)
                // 글자(２) = 초성 * 21 * 28 + 중성 * 28 + 종성 + 0xAC00
                int nFirst = ((n / 21) / 28) % 19;
                // Indices 1, 4, 8, 10 and 13 are ㄲ, ㄸ, ㅃ, ㅆ and ㅉ, and each is written as its base
                // letter twice.
                if (nFirst == 1)
                    strChoSung.append('ㄱ').append('ㄱ');
                else if (nFirst == 4)
                    strChoSung.append('ㄷ').append('ㄷ');
                else if (nFirst == 8)
                    strChoSung.append('ㅂ').append('ㅂ');
                else if (nFirst == 10)
                    strChoSung.append('ㅅ').append('ㅅ');
                else if (nFirst == 13)
                    strChoSung.append('ㅈ').append('ㅈ');
                else strChoSung.append(CHOSUNG[nFirst]);

                int nSecond = (n / 28) % 21;

                int nThird = n % 28;
                // Compound finals such as ㄳ (3) or ㄺ (9) become their two parts; index 0 means no
                // final and adds nothing.
                if (nThird == 2)
                    strJongSung.append('ㄱ').append('ㄱ');
                else if (nThird == 3)
                    strJongSung.append('ㄱ').append('ㅅ');
                else if (nThird == 5)
                    strJongSung.append('ㄴ').append('ㅈ');
                else if (nThird == 6)
                    strJongSung.append('ㄴ').append('ㅎ');
                else if (nThird == 9)
                    strJongSung.append('ㄹ').append('ㄱ');
                else if (nThird == 10)
                    strJongSung.append('ㄹ').append('ㅁ');
                else if (nThird == 11)
                    strJongSung.append('ㄹ').append('ㅂ');
                else if (nThird == 12)
                    strJongSung.append('ㄹ').append('ㅅ');
                else if (nThird == 13)
                    strJongSung.append('ㄹ').append('ㅌ');
                else if (nThird == 14)
                    strJongSung.append('ㄹ').append('ㅍ');
                else if (nThird == 15)
                    strJongSung.append('ㄹ').append('ㅎ');
                else if (nThird == 18)
                    strJongSung.append('ㅂ').append('ㅅ');
                else if (nThird == 20)
                    strJongSung.append('ㅅ').append('ㅅ');
                else if (nThird == 0)
                    strJongSung.append("");
                else strJongSung.append(JONGSUNG[nThird]);

                strOut.append(strChoSung.toString()).append(JUNGSUNG[nSecond]).append(strJongSung.toString());
            } else {
                strOut.append(convertUnicodeToChar(n));
            }
            // Both buffers are cleared on every pass, including the pass-through branch, so no
            // letters carry into the next character.
            strChoSung.setLength(0);
            strJongSung.setLength(0);
        }

        return strOut.toString();
    }


    /**
     * Reduces text to initials: a syllable becomes its initial, a standalone initial stays, and
     * doubled ones are written as two letters in both cases. Other characters pass through.
     * Example: 까치 gives ㄱㄱㅊ, because 까 has initial index 1 (ㄲ).
     */
    public static String GetChosungUTF8String(String c) {
        int[] hangul_unicode;
        StringBuffer chosung_Out = new StringBuffer();
        StringBuffer strOut = new StringBuffer();
        hangul_unicode = convertStringToUnicode(c);
        for (int i=0; i<hangul_unicode.length; i++) {
            int n = hangul_unicode[i];
            if( (HANGUL_BEGIN_UNICODE <= n) && (n <= HANGUL_END_UNICODE) ) {
                n = n - HANGUL_BEGIN_UNICODE;
                // n = (초성,중성,종성)
                // 글자(２) = 초성 * 21 * 28 + 중성 * 28 + 종성 + 0xAC00
                int nFirst = ((n / 21) / 28) % 19;
                if (nFirst == 1)
                    chosung_Out.append('ㄱ').append('ㄱ');
                else if (nFirst == 4)
                    chosung_Out.append('ㄷ').append('ㄷ');
                else if (nFirst == 8)
                    chosung_Out.append('ㅂ').append('ㅂ');
                else if (nFirst == 10)
                    chosung_Out.append('ㅅ').append('ㅅ');
                else if (nFirst == 13)
                    chosung_Out.append('ㅈ').append('ㅈ');
                else chosung_Out.append(CHOSUNG[nFirst]);

                strOut.append(chosung_Out.toString());
            }else if(isHangulChosung(n)) {
                // 쌍자음은 두 글자로 풀어 쓴다
                if (n == 0x3132)
                    chosung_Out.append('ㄱ').append('ㄱ');
                else if (n == 0x3138)
                    chosung_Out.append('ㄷ').append('ㄷ');
                else if (n == 0x3143)
                    chosung_Out.append('ㅂ').append('ㅂ');
                else if (n == 0x3146)
                    chosung_Out.append('ㅅ').append('ㅅ');
                else if (n == 0x3149)
                    chosung_Out.append('ㅈ').append('ㅈ');
                else {
                    // isHangulChosung has already matched n, so this loop always finds it and
                    // appends n itself.
                    for (int j = 0; j < 19; j++) {
                        if (CHOSUNG_UNICODE[j] == n) {
                            chosung_Out.append(convertUnicodeToChar(n));
                            break;
                        }
                    }
                }
                strOut.append(chosung_Out.toString());
            } else {
                strOut.append(convertUnicodeToChar(n));
            }
            // Clearing the buffer after each character makes each append cover exactly one input
            // character.
            chosung_Out.setLength(0);
        }
        return strOut.toString();
    }


    /**
     * Converts a query one character at a time. A standalone initial is expanded directly, and any
     * other character goes alone through GetChosungUTF8String, so each character yields the same
     * letters it would there. Example: ㄲ치 gives ㄱㄱㅊ.
     */
    public static String GetChosungUTF8StringSearchString(String c) {
        int[] hangul_unicode;
        StringBuffer chosung_Out = new StringBuffer();
        StringBuffer strOut = new StringBuffer();
        hangul_unicode = convertStringToUnicode(c);
        for (int i=0; i<hangul_unicode.length; i++) {
            int n = hangul_unicode[i];
            if (isHangulChosung(n)) {
                // 쌍자음은 두 글자로 풀어 쓴다
                if (n == 0x3132)
                    chosung_Out.append('ㄱ').append('ㄱ');
                else if (n == 0x3138)
                    chosung_Out.append('ㄷ').append('ㄷ');
                else if (n == 0x3143)
                    chosung_Out.append('ㅂ').append('ㅂ');
                else if (n == 0x3146)
                    chosung_Out.append('ㅅ').append('ㅅ');
                else if (n == 0x3149)
                    chosung_Out.append('ㅈ').append('ㅈ');
                else {
                    for (int j = 0; j < 19; j++) {
                        if (CHOSUNG_UNICODE[j] == n) {
                            chosung_Out.append(convertUnicodeToChar(n));
                            break;
                        }
                    }
                }
                strOut.append(chosung_Out.toString());
                chosung_Out.setLength(0);
            } else {
                // The character is passed as a one-character string, so a syllable becomes its
                // initial and anything else comes back unchanged.
                chosung_Out.append(convertUnicodeToChar(n));
                strOut.append(GetChosungUTF8String(chosung_Out.toString()));
                chosung_Out.setLength(0);
            }
        }
        return strOut.toString();
    }


    /**
     * Only convertUnicodeToChar(int) calls this, and it parses the hex back, so the pair maps a
     * code value to the char with that value: 0x41 becomes "41" and then 'A'.
     */
    private static String intToHex(int n) {
        Long integer = Long.valueOf(n);
        return Long.toHexString( integer );
    }
    public static int convertCharToUnicode(char chr) {
        return (int) chr;
    }
    /**
     * Produces one UTF-16 code unit per element, so a supplementary character takes two entries;
     * null input returns null rather than an empty array.
     */
    public static int[] convertStringToUnicode(String s) {
        int[] unicode = null;
        if (s != null) {
            unicode = new int[s.length()];
            for( int i = 0; i < s.length(); i++ ) {
                unicode[i] = convertCharToUnicode (s.charAt(i));
            }
        }



        return unicode;
    }
    /**
     * The text must be hexadecimal, or parseInt throws NumberFormatException; the char cast keeps
     * only the low 16 bits.
     */
    public static char convertUnicodeToChar(String unicode) {
        return (char) Integer.parseInt(unicode, 16);
    }
    public static char convertUnicodeToChar(int unicode) {
        return convertUnicodeToChar(intToHex(unicode));
    }

    /**
     * Builds a mask that is true at each position holding one of the 19 CHOSUNG letters; null
     * input returns null. Example: "홍ㄱ동" gives false, true, false.
     */
    public static boolean[] getIsChoSungList(String s) {
        boolean[] sl = null;

        if (s == null) {
        }
        else {
            sl = new boolean[s.length()];
            boolean found = false;
            for (int i=0; i<s.length(); i++) {
                char c = s.charAt(i);
                for (char c2 : CHOSUNG) {
                    if (c == c2) {
                        found = true;
                        break;
                    }
                    // Because of this reset, found stays true only when the loop ended on a match.
                    found = false;
                }
                sl[i] = found;
            }
        }
        return sl;
    }

    /**
     * Like GetChosungUTF8String, except that doubled initials stay single letters, so 까치 gives ㄲㅊ;
     * standalone jamo pass through unchanged.
     */
    public static String getHangulChosung(String text) {
        StringBuffer strChoSsang = new StringBuffer();
        int[] hangul_unicode;
        hangul_unicode = convertStringToUnicode(text);
        for (int i=0; i<hangul_unicode.length; i++) {
            int n = hangul_unicode[i];
            if( (HANGUL_BEGIN_UNICODE <= n) && (n <= HANGUL_END_UNICODE) ) {
                n = n - HANGUL_BEGIN_UNICODE;
                // n = (초성,중성,종성)
                // 글자(２) = 초성 * 21 * 28 + 중성 * 28 + 종성 + 0xAC00
                int nFirst = ((n / 21) / 28) % 19;
                strChoSsang.append(CHOSUNG[nFirst]);

            } else {
                strChoSsang.append(convertUnicodeToChar(n));
            }
        }
        return strChoSsang.toString();
    }

    /**
     * Replaces a syllable with its initial only where the pattern has an initial at the same
     * position. Other positions, and any beyond the pattern's end, keep the original character.
     * Example: text 홍길동 with pattern 홍ㄱ동 gives 홍ㄱ동.
     */
    public static String getHangulInitialSound(String text, String isChosungSsangList) {
        StringBuffer strChoSsang = new StringBuffer();
        int i;
        int n;

        boolean[] sl = getIsChoSungList(isChosungSsangList);
        int[] hangul_unicode;
        hangul_unicode = convertStringToUnicode(text);
        for (i=0; i<hangul_unicode.length; i++) {
            n = hangul_unicode[i];

            // A null or shorter mask leaves the remaining characters unchanged instead of failing.
            if (sl != null && i <= sl.length-1) {
                if (sl[i] == true) {
                    if ((HANGUL_BEGIN_UNICODE <= n) && (n <= HANGUL_END_UNICODE)) {
                        n = n - HANGUL_BEGIN_UNICODE;
                        // n = (초성,중성,종성)
                        // 글자(２) = 초성 * 21 * 28 + 중성 * 28 + 종성 + 0xAC00
                        int nFirst = ((n / 21) / 28) % 19;
                        strChoSsang.append(CHOSUNG[nFirst]);
                    } else {
                        strChoSsang.append(convertUnicodeToChar(n));
                    }
                } else {
                    strChoSsang.append(convertUnicodeToChar(n));
                }
            } else {
                strChoSsang.append(convertUnicodeToChar(n));
            }
        }

        return strChoSsang.toString();
    }

    /**
     * Same as the String overload but takes a mask already built by getIsChoSungList, so one mask
     * can be applied to many texts.
     */
    public static String getHangulInitialSound(String text, boolean[] isChosungSsangList) {
        StringBuffer strChoSsang = new StringBuffer();
        int i;
        int n;

        boolean[] sl = isChosungSsangList;
        int[] hangul_unicode;
        hangul_unicode = convertStringToUnicode(text);
        for (i=0; i<hangul_unicode.length; i++) {
            n = hangul_unicode[i];
            if (sl != null && i <= sl.length-1) {
                if (sl[i] == true) {
                    if ((HANGUL_BEGIN_UNICODE <= n) && (n <= HANGUL_END_UNICODE)) {
                        n = n - HANGUL_BEGIN_UNICODE;
                        // n = (초성,중성,종성)
                        // 글자(２) = 초성 * 21 * 28 + 중성 * 28 + 종성 + 0xAC00
                        int nFirst = ((n / 21) / 28) % 19;
                        strChoSsang.append(CHOSUNG[nFirst]);
                    } else {
                        strChoSsang.append(convertUnicodeToChar(n));
                    }
                } else {
                    strChoSsang.append(convertUnicodeToChar(n));
                }
            } else {
                strChoSsang.append(convertUnicodeToChar(n));
            }
        }

        return strChoSsang.toString();
    }

    private static boolean isChosung(char c) {
        boolean result = false;

        for (char c2 : CHOSUNG) {
            if (c == c2) {
                result = true;
                break;
            }

        }

        return result;
    }
    private static boolean isHangulSyllable(char c) {
        if ('\uAC00' <= c && c <= '\uD7A3')
            return true;
        return false;
    }
    private static final int SBASE = 0xAC00;
    /**
     * 588 is 21 medials times 28 finals, the span of code points that share one initial.
     */
    private static final int CI = 588;
    /**
     * c must be a precomposed syllable, or the index falls outside CHOSUNG; matchString checks
     * isHangulSyllable first. Example: 동 is U+B3D9, offset 2009, and 2009 / 588 = 3 gives ㄷ.
     */
    private static char getChosungOf(char c) {
        //  0xAC00 + (초성index * 21 + 중성index) * 28 + 종성 index
        int base = (int) c - SBASE;
        int index = base / CI;
        return CHOSUNG[index];
    }

    /**
     * Tests whether search occurs in value, with initials in search standing for whole syllables.
     * Only a query that starts with an initial uses the positional scan. Example: for value 홍길동
     * and search ㄱㄷ, the scan breaks at i=0 because 홍 starts with ㅎ; at i=1, 길 gives ㄱ and 동 gives
     * ㄷ, so t reaches 2 and the result is true.
     */
    public static boolean matchString(String value, String search) {
        int t = 0;
        // seof is the last start index at which search still fits inside value.
        int seof = value.length() - search.length();
        int slen = search.length();
        if (seof < 0)
            return false; // 검색하고자 하는 문자열이 전체 문자열보다 길면 false

        if (slen > 0 && isChosung(search.charAt(0))) {
            for (int i = 0; i <= seof; i++) {
                t = 0;
                while (t < slen) {
                    // An initial compared with a syllable compares initials; every other pair,
                    // including an initial against a standalone jamo, must match exactly.
                    if (isChosung(search.charAt(t))
                            && isHangulSyllable(value.charAt(i + t))) {
                        if (getChosungOf(value.charAt(i + t)) == search
                                .charAt(t)) {
                            t++;
                        } else
                            break;
                    } else if (value.charAt(i + t) == search.charAt(t)) {
                        t++;
                    } else
                        break;
                }

                if (t == slen)
                    return true;

            }
        } else {
            // Without a leading initial this is a plain substring test, so an empty search returns
            // true.
            return (value.indexOf(search) >= 0);
        }
        return false;
    }


}
