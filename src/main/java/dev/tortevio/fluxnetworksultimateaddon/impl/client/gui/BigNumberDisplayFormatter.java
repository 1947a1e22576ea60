/*
 * Turns BigNumber energy values, their exponents, energy levels and calculation strings into short
 * text for GUIs, keeping ten significant digits. Each public entry first tries the value's own
 * display text. When that text is a plain scientific form such as 1.5E300, it is only
 * renormalized. Otherwise the sparse digit storage is copied into a SparseInteger keyed by
 * position and printed in recursive scientific notation, where an exponent too long to show is
 * itself written as mantissa E exponent. The class keeps no shared mutable state, and each call
 * builds its own maps.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.client.gui;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.AbsoluteInteger;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;

/**
 * Compact numeric display for BigNumber-era Flux GUIs.
 *
 * <p>The formatter never expands a huge recursive exponent into its decimal
 * form. It reads the sparse BigNumber storage directly and rounds the layer
 * exponent semantically.
 */
public final class BigNumberDisplayFormatter {

    /**
     * Mantissas and exponents longer than this many digits are rounded. It also sets the width of
     * the leading digit block that toRecursiveScientific builds.
     */
    private static final int SIGNIFICANT_DIGITS = 10;
    /**
     * Six local layers of 65536 positions each (6 × 65536 = 393216). Energy-level layers are
     * placed from this position upward, so they sit above the local ones.
     */
    private static final int LOCAL_DIGIT_COUNT = 393216;
    private static final MathContext DISPLAY_CONTEXT = new MathContext(SIGNIFICANT_DIGITS, RoundingMode.HALF_UP);
    /**
     * Fifty digits keep the product of log10(2) and a very large binary exponent precise enough
     * that its integer part and fraction split correctly.
     */
    private static final MathContext LOG_CONTEXT = new MathContext(50, RoundingMode.HALF_EVEN);
    private static final BigDecimal LOG10_TWO = new BigDecimal("0.30102999566398119521373889472449302676818988146211");
    /**
     * Matches a signed decimal coefficient, optionally fractional, then E and a signed integer
     * exponent, with nothing around them. So "1.5E300" matches but "1.5E(3E10)" does not.
     */
    private static final Pattern SIMPLE_SCIENTIFIC =
            Pattern.compile("^([+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+))E([+-]?\\d+)$");
    /**
     * The array index is the layer number that localDigit switches on and that is multiplied by
     * 65536 for the position offset, so the order matters.
     */
    private static final String[] LOCAL_LAYERS = {
            "m", "K", "digits", "maxCounter", "maxPlus1", "maxPlus2"
    };

    private BigNumberDisplayFormatter() {}

    /**
     * Example: a display text of "123.4E5 FE" matches the simple pattern and comes back as
     * "1.234E7 FE". Text the pattern rejects falls through to the rounded coefficient plus an
     * exponent read from storage.
     */
    public static String compactEnergy(BigNumber value) {
        if (value == null || value.isZero()) return "0 FE";
        String direct = stripUnit(value.toDisplayString());
        Matcher matcher = SIMPLE_SCIENTIFIC.matcher(direct);
        if (matcher.matches()) return normalizeScientific(matcher.group(1), matcher.group(2)) + " FE";

        String coefficient = compactDecimal(value.getCoefficient());
        SparseInteger exponent = readDecimalExponent(value);
        return coefficient + "E(" + exponent.toRecursiveScientific() + ") FE";
    }

    /**
     * Returns only the exponent. A simple scientific exponent of 12345678901 has eleven digits, so
     * it becomes "1.23456789E10".
     */
    public static String compactExponent(BigNumber value) {
        if (value == null || value.isZero() || value.isExponentZero()) return "0";
        String direct = stripUnit(value.toDisplayString());
        Matcher matcher = SIMPLE_SCIENTIFIC.matcher(direct);
        if (matcher.matches()) return compactInteger(matcher.group(2));
        return readDecimalExponent(value).toRecursiveScientific();
    }

    /**
     * Accepts either a plain scientific string or the form "coefficient x 10^(exponent)". The
     * marker must not start the string and the text must end with ")", or else the text is only
     * shortened to 34 characters.
     */
    public static String compactCalculation(String display) {
        if (display == null || display.isBlank()) return "0 FE";
        String direct = stripUnit(display.trim());
        if ("0".equals(direct)) return "0 FE";

        Matcher scientific = SIMPLE_SCIENTIFIC.matcher(direct);
        if (scientific.matches()) return normalizeScientific(scientific.group(1), scientific.group(2)) + " FE";

        String marker = " x 10^(";
        int markerIndex = direct.indexOf(marker);
        if (markerIndex > 0 && direct.endsWith(")")) {
            String coefficientText = direct.substring(0, markerIndex).trim();
            String exponentText = direct.substring(markerIndex + marker.length(), direct.length() - 1);
            try {
                // Rounding to ten significant digits and dropping trailing zeros turns
                // "2.5000000000001" into 2.5.
                BigDecimal coefficient = new BigDecimal(coefficientText).round(DISPLAY_CONTEXT).stripTrailingZeros();
                return plain(coefficient) + "E(" + compactIntegerExpression(exponentText) + ") FE";
            } catch (NumberFormatException ignored) {
                // Malformed coefficient: fall back to the shortened expression below.
            }
        }
        return compactExpression(direct, 34) + " FE";
    }

    /**
     * Level layers are read at offset zero here, unlike readDecimalExponent, which places them
     * above the local digits.
     */
    public static String compactEnergyLevel(BigNumber value) {
        if (value == null || value.isZero()) return "0";
        AbsoluteInteger level = value.getEnergyLevel();
        if (level.isZero()) return "0";
        return readAbsoluteInteger(level).toRecursiveScientific();
    }

    /**
     * The replacements happen before the length is measured. A cut result keeps maximumCharacters
     * − 3 characters plus "...", so 34 gives 31 + 3, and at least one character is always kept.
     */
    public static String compactExpression(String expression, int maximumCharacters) {
        if (expression == null || expression.isBlank()) return "0";
        String compact = expression.replace(" x ", "*").replace(" + ", "+");
        if (compact.length() <= maximumCharacters) return compact;
        return compact.substring(0, Math.max(1, maximumCharacters - 3)) + "...";
    }

    /**
     * Rounding can carry the coefficient to ten or more: 9.9999999999E4 rounds to 10.00000000, so
     * the point moves one place left and the exponent is raised, giving 1E5. Non-negative
     * exponents over ten digits get nested formatting in parentheses, while negative ones are
     * printed as they are.
     */
    private static String normalizeScientific(String coefficientText, String exponentText) {
        BigDecimal coefficient = new BigDecimal(coefficientText).round(DISPLAY_CONTEXT).stripTrailingZeros();
        BigInteger exponent = new BigInteger(exponentText);
        if (coefficient.abs().compareTo(BigDecimal.TEN) >= 0) {
            coefficient = coefficient.movePointLeft(1).stripTrailingZeros();
            exponent = exponent.add(BigInteger.ONE);
        }

        String exponentDisplay = exponent.toString();
        if (exponent.signum() >= 0 && exponentDisplay.length() > SIGNIFICANT_DIGITS) {
            exponentDisplay = formatDecimalInteger(exponentDisplay);
            return plain(coefficient) + "E(" + exponentDisplay + ")";
        }
        return plain(coefficient) + "E" + exponentDisplay;
    }

    private static String compactDecimal(BigDecimal value) {
        return plain(value.round(DISPLAY_CONTEXT).stripTrailingZeros());
    }

    /**
     * Throws NumberFormatException for text that is not an integer, and compactIntegerExpression
     * relies on that to fall back to plain shortening.
     */
    private static String compactInteger(String decimal) {
        BigInteger value = new BigInteger(decimal);
        String plain = value.toString();
        if (value.signum() >= 0 && plain.length() > SIGNIFICANT_DIGITS) return formatDecimalInteger(plain);
        return plain;
    }

    private static String compactIntegerExpression(String expression) {
        String value = expression.trim();
        try {
            return compactInteger(value);
        } catch (NumberFormatException ignored) {
            return compactExpression(value, 34);
        }
    }

    /**
     * Resets a negative scale, such as 1000 held as 1 with scale −3, to zero before the digits are
     * printed.
     */
    private static String plain(BigDecimal value) {
        if (value.scale() < 0) value = value.setScale(0);
        return value.toPlainString();
    }

    private static String stripUnit(String display) {
        return display.endsWith(" FE") ? display.substring(0, display.length() - 3) : display;
    }

    /**
     * Only keys made of "layer" plus a non-negative long are used. Each layer covers positions
     * from layer × 65536 upward, and a layer whose offset would overflow a long is skipped instead
     * of throwing.
     */
    private static SparseInteger readAbsoluteInteger(AbsoluteInteger value) {
        NavigableMap<Long, Long> digits = new TreeMap<>();
        CompoundTag tag = value.toTag();
        for (String layerKey : tag.m_128431_()) {
            if (!layerKey.startsWith("layer")) continue;
            long layer;
            try {
                layer = Long.parseLong(layerKey.substring("layer".length()));
            } catch (NumberFormatException ignored) {
                continue;
            }
            if (layer < 0L) continue;
            long offset;
            try {
                offset = Math.multiplyExact(layer, 65536L);
            } catch (ArithmeticException ignored) {
                continue;
            }
            readFlatLayer(tag.m_128469_(layerKey), offset, digits);
        }
        return new SparseInteger(digits);
    }

    /**
     * Scans all 6 × 65536 local slots and keeps only positive digits, so the map stays sparse;
     * zero and negative entries are dropped.
     */
    private static SparseInteger readDecimalExponent(BigNumber value) {
        NavigableMap<Long, Long> digits = new TreeMap<>();
        for (int layer = 0; layer < LOCAL_LAYERS.length; layer++) {
            long offset = layer * 65536L;
            for (int index = 0; index < 65536; index++) {
                long digit = localDigit(value, layer, index);
                if (digit > 0L) digits.put(offset + index, digit);
            }
        }

        // Energy level layers sit above the local digits.
        if (!"0".equals(value.getEnergyLevelString())) {
            // Level layer n lands at 393216 + n × 65536. For example, layer 2 starts at 524288,
            // above every local position.
            CompoundTag energyLevel = value.getEnergyLevel().toTag();
            for (String layerKey : energyLevel.m_128431_()) {
                if (!layerKey.startsWith("layer")) continue;
                long layer;
                try {
                    layer = Long.parseLong(layerKey.substring("layer".length()));
                } catch (NumberFormatException ignored) {
                    continue;
                }
                if (layer < 0L) continue;
                long offset;
                try {
                    offset = Math.addExact(LOCAL_DIGIT_COUNT, Math.multiplyExact(layer, 65536L));
                } catch (ArithmeticException ignored) {
                    continue;
                }
                readFlatLayer(energyLevel.m_128469_(layerKey), offset, digits);
            }
        }
        return new SparseInteger(digits);
    }

    /**
     * Any other layer gives 0, which the caller treats as an empty slot.
     */
    private static long localDigit(BigNumber value, int layer, int index) {
        return switch (layer) {
            case 0 -> value.getM(index);
            case 1 -> value.getK(index);
            case 2 -> value.getDigits(index);
            case 3 -> value.getMaxCounter(index);
            case 4 -> value.getMaxPlus1(index);
            case 5 -> value.getMaxPlus2(index);
            default -> 0L;
        };
    }

    /**
     * Non-integer keys, indices outside 0..65535 and non-positive digits are skipped. A malformed
     * tag therefore yields fewer digits rather than an exception.
     */
    private static void readFlatLayer(CompoundTag layer, long offset, NavigableMap<Long, Long> target) {
        for (String key : layer.m_128431_()) {
            try {
                int index = Integer.parseInt(key);
                long digit = layer.m_128454_(key);
                if (index >= 0 && index < 65536 && digit > 0L) target.put(offset + index, digit);
            } catch (NumberFormatException ignored) {}
        }
    }

    /**
     * Keeps ten digits and rounds up when the eleventh digit is 5 or more; the exponent is the
     * digit count minus one. Example: 99999999995 has exponent 10, and its leading 9999999999
     * rounds to 10000000000. That has eleven digits, so it is cut to 1000000000 and the exponent
     * becomes 11, giving "1E11".
     */
    private static String formatDecimalInteger(String decimal) {
        String digits = trimLeadingZeros(decimal);
        if (digits.length() <= SIGNIFICANT_DIGITS) return digits;

        long exponent = digits.length() - 1L;
        BigInteger leading = new BigInteger(digits.substring(0, SIGNIFICANT_DIGITS));
        if (digits.charAt(SIGNIFICANT_DIGITS) >= '5') leading = leading.add(BigInteger.ONE);
        String rounded = leading.toString();
        if (rounded.length() > SIGNIFICANT_DIGITS) {
            exponent += 1L;
            rounded = rounded.substring(0, SIGNIFICANT_DIGITS);
        }

        // An exponent over ten digits is formatted the same way and wrapped in parentheses, so the
        // outer E stays unambiguous.
        String nestedExponent = recursiveLong(exponent);
        if (nestedExponent.indexOf('E') >= 0) nestedExponent = "(" + nestedExponent + ")";
        return mantissa(rounded) + "E" + nestedExponent;
    }

    /**
     * The recursion ends quickly: a long has at most 19 digits, so its own exponent fits within
     * ten digits.
     */
    private static String recursiveLong(long value) {
        String decimal = Long.toString(value);
        if (decimal.length() <= SIGNIFICANT_DIGITS) return decimal;
        return formatDecimalInteger(decimal);
    }

    /**
     * "1234500000" becomes "1.2345" and "1000000000" becomes "1".
     */
    private static String mantissa(String tenDigits) {
        String fraction = tenDigits.substring(1).replaceFirst("0+$", "");
        return fraction.isEmpty() ? tenDigits.substring(0, 1) : tenDigits.substring(0, 1) + "." + fraction;
    }

    private static boolean isUnsignedDecimal(String value) {
        if (value == null || value.isEmpty()) return false;
        for (int index = 0; index < value.length(); index++) {
            if (value.charAt(index) < '0' || value.charAt(index) > '9') return false;
        }
        return true;
    }

    /**
     * An input that is all zeros or empty returns "0".
     */
    private static String trimLeadingZeros(String value) {
        int first = 0;
        while (first < value.length() && value.charAt(first) == '0') first++;
        return first == value.length() ? "0" : value.substring(first);
    }

    /**
     * Holds a non-negative integer as a map from position to a digit in base 2^63, so the value is
     * the sum of digit × 2^(63 × position).
     */
    private static final class SparseInteger {
        // Position -> 63-bit digit.
        private final NavigableMap<Long, Long> digits;

        private SparseInteger(NavigableMap<Long, Long> digits) {
            this.digits = digits;
        }

        /**
         * The bit length uses the top digit alone. For example, position 2 with top digit 5, which
         * has three bits, gives 2 × 63 + 3 = 129 bits.
         */
        private String toRecursiveScientific() {
            if (digits.isEmpty()) return "0";
            long highestPosition = digits.lastKey();
            long bitLength = Math.addExact(
                    Math.multiplyExact(highestPosition, 63L),
                    64 - Long.numberOfLeadingZeros(digits.lastEntry().getValue()));

            // Up to 4096 bits, the exact value is rebuilt with BigInteger and formatted from its
            // decimal string.
            if (bitLength <= 4096) {
                BigInteger exact = BigInteger.ZERO;
                for (Map.Entry<Long, Long> entry : digits.entrySet()) {
                    exact = exact.add(BigInteger.valueOf(entry.getValue())
                            .shiftLeft(Math.toIntExact(entry.getKey() * 63L)));
                }
                return formatDecimalInteger(exact.toString());
            }

            // Too large to expand: estimate the decimal logarithm from the top digits.
            long lowestPrefixPosition = Math.max(0L, highestPosition - 5L);
            // Joins up to six top positions, the highest and five below it with missing ones as
            // zero, into one prefix whose leading bits set the mantissa.
            BigInteger prefix = BigInteger.ZERO;
            for (long position = highestPosition; position >= lowestPrefixPosition; position--) {
                prefix = prefix.shiftLeft(63).add(BigInteger.valueOf(digits.getOrDefault(position, 0L)));
            }

            int prefixBits = prefix.bitLength();
            // Dividing by 2^(bits − 1) scales the prefix into [1, 2), so its log10 supplies the
            // part the top bit leaves out.
            double normalizedPrefix = prefix.doubleValue() / Math.scalb(1.0D, prefixBits - 1);
            long leadingBinaryExponent = bitLength - 1L;
            // log10(value) ≈ (bitLength − 1) × log10(2) + log10(normalizedPrefix), worked out to
            // 50 digits so that the integer part comes out right.
            BigDecimal decimalLog = LOG10_TWO
                    .multiply(BigDecimal.valueOf(leadingBinaryExponent), LOG_CONTEXT)
                    .add(BigDecimal.valueOf(Math.log10(normalizedPrefix)), LOG_CONTEXT);
            // The floor is the decimal exponent, and the fraction left over gives the ten leading
            // digits as 10^(fraction + 9).
            long decimalExponent = decimalLog.setScale(0, RoundingMode.FLOOR).longValueExact();
            double fraction = decimalLog.subtract(BigDecimal.valueOf(decimalExponent)).doubleValue();
            long leading = Math.round(Math.pow(10.0D, fraction + SIGNIFICANT_DIGITS - 1));
            // Rounding can reach 10^10, which has eleven digits; dividing by ten and raising the
            // exponent brings it back to ten digits.
            if (leading >= 10_000_000_000L) {
                leading /= 10;
                decimalExponent += 1;
            }

            // Pads to ten digits with zeros so that mantissa can split off the first digit.
            String rounded = String.format(Locale.ROOT, "%010d", leading);
            String nestedExponent = recursiveLong(decimalExponent);
            if (nestedExponent.indexOf('E') >= 0) nestedExponent = "(" + nestedExponent + ")";
            return mantissa(rounded) + "E" + nestedExponent;
        }
    }
}
