package dev.tortevio.fluxnetworksultimateaddon.impl.api.energy;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.UltimateEnergyStorage;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.BigNumberStateCodec;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.ContainerState;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signed energy value c x 10^E.
 *
 * <p>E is a non-negative integer in base-2^63 digits: local position p = 65536 * layer + index
 * (layers m, K, digits, maxCounter, maxPlus1, maxPlus2) weighs 2^(63 * p), and energy-level
 * position q weighs 2^(63 * (393216 + q)). Canonical forms after every mutator: zero; exact
 * (E = 0, |c| < 10^300, c may keep a typed fraction); scientific (E > 0, 1 <= |c| < 10, c rounded
 * to 300 significant digits). Digits in the arrays are read as unsigned, so any decoded state can
 * be read; mutators store the canonical form again.</p>
 *
 * <p>BigNumberStateCodec reads and writes the private fields by name. Everything returned derives
 * from them; the digest fields are only a cache.</p>
 */
public final class BigNumber implements Comparable<BigNumber> {

    public static final BigInteger THRESHOLD_1E300_BI = BigInteger.TEN.pow(300);
    /** Shared zero; never mutate it. */
    public static final BigNumber ZERO = new BigNumber(0L);

    private static final int SIGNIFICANT_DIGITS = 300;
    private static final MathContext CONTEXT = new MathContext(SIGNIFICANT_DIGITS, RoundingMode.HALF_EVEN);
    private static final int LAYER_COUNT = 6;
    private static final int LAYER_LENGTH = AbsoluteInteger.LAYER_LENGTH;
    /** First exponent position of the energy level. */
    private static final long LEVEL_OFFSET = (long) LAYER_COUNT * LAYER_LENGTH;
    /** Exponents up to this many bits are printed as decimals. */
    private static final int EXPANSION_BITS = 4096;
    private static final int LEVEL_INPUT_BITS = 1 << 16;
    private static final long SATURATED = 1L << 62;
    private static final long[] EMPTY = new long[0];
    private static final BigInteger DIGIT_MASK = BigInteger.ONE.shiftLeft(63).subtract(BigInteger.ONE);
    private static final BigInteger UNSIGNED_OFFSET = BigInteger.ONE.shiftLeft(64);
    private static final String DECIMAL = "([+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+))";
    private static final Pattern SCIENTIFIC = Pattern.compile(DECIMAL + "(?:[eE]([+-]?\\d+))?");
    private static final Pattern CALCULATION = Pattern.compile(DECIMAL + " x 10\\^\\(([+-]?\\d+)\\)");
    private static final Pattern UNSIGNED = Pattern.compile("\\d+");

    private BigDecimal coefficient = BigDecimal.ZERO;
    private long[] m = EMPTY;
    private long[] K = EMPTY;
    private long[] digits = EMPTY;
    private long[] maxCounter = EMPTY;
    private long[] maxPlus1 = EMPTY;
    private long[] maxPlus2 = EMPTY;
    private AbsoluteInteger energyLevel = new AbsoluteInteger();
    private int mNonZeroCount;
    private int kNonZeroCount;
    private int digitsNonZeroCount;
    private int maxCounterNonZeroCount;
    private int maxPlus1NonZeroCount;
    private int maxPlus2NonZeroCount;
    private long digestHigh;
    private long digestLow;
    private boolean digestDirty = true;

    /** The non-zero digit counts of the six local layers. */
    public record ExponentLayerUsage(int m, int k, int digits, int maxCounter, int maxPlus1, int maxPlus2) {
        public int total() {
            return m + k + digits + maxCounter + maxPlus1 + maxPlus2;
        }
    }

    /** The only non-zero local exponent digit. */
    public record ExponentDigit(int layer, int index, long digit) {
    }

    public BigNumber(long value) {
        coefficient = BigDecimal.valueOf(value);
    }

    /**
     * Parses {@code [+-]d[.d][E[+-]int]} or {@code <decimal> x 10^(<int>)}, trimmed.
     *
     * @throws NumberFormatException when the text is malformed or out of range
     */
    public BigNumber(String text) {
        String trimmed = text == null ? "" : text.trim();
        Matcher matcher = SCIENTIFIC.matcher(trimmed);
        if (!matcher.matches()) {
            matcher = CALCULATION.matcher(trimmed);
            if (!matcher.matches()) {
                throw new NumberFormatException("Not a number: " + text);
            }
        }
        try {
            String exponent = matcher.group(2);
            setScaled(new BigDecimal(matcher.group(1)), exponent == null ? BigInteger.ZERO : new BigInteger(exponent));
        } catch (ArithmeticException e) {
            throw new NumberFormatException("Number out of range: " + text);
        }
    }

    public static BigNumber valueOf(long value) {
        return new BigNumber(value);
    }

    public static BigNumber valueOf(BigInteger value) {
        BigNumber result = new BigNumber(0L);
        result.set(new BigDecimal(value), new TreeMap<>());
        return result;
    }

    /** coefficient x 10^exponent; the exponent is an ASCII decimal. */
    public static BigNumber scientific(String coefficient, String exponent) {
        BigNumber result = new BigNumber(0L);
        result.setScaled(new BigDecimal(coefficient.trim()), new BigInteger(exponent.trim()));
        return result;
    }

    /** coefficient x 10^(digit x 2^(63 x (65536 x layer + index))). */
    public static BigNumber fromExponentDigit(String coefficient, int layer, int index, long digit) {
        checkPosition(layer, index);
        if (digit < 0L) {
            throw new IllegalArgumentException("Exponent digit must be non-negative: " + digit);
        }
        TreeMap<Long, Long> exponent = new TreeMap<>();
        if (digit > 0L) {
            exponent.put(position(layer, index), digit);
        }
        BigNumber result = new BigNumber(0L);
        result.set(new BigDecimal(coefficient.trim()), exponent);
        return result;
    }

    /** Adds digit x 2^(63 x (65536 x layer + index)) to the exponent, carrying upwards. */
    public void addExponentDigitInput(int layer, int index, String digit) {
        checkPosition(layer, index);
        if (digit == null || !UNSIGNED.matcher(digit).matches()) {
            throw new IllegalArgumentException("Exponent digit must be a non-negative integer: " + digit);
        }
        TreeMap<Long, Long> exponent = exponent(true, true);
        addAt(exponent, position(layer, index), new BigInteger(digit));
        set(coefficient, exponent);
    }

    // ==================== Arithmetic ====================

    public void addEnergy(BigNumber amount) {
        add(amount, false);
    }

    public void addEnergy(long amount) {
        add(valueOf(amount), false);
    }

    public void addEnergy(BigInteger amount) {
        if (amount != null) {
            add(valueOf(amount), false);
        }
    }

    /** Subtracts in place (the result may be negative) and returns this. */
    public BigNumber subtract(BigNumber amount) {
        add(amount, true);
        return this;
    }

    public BigNumber deepCopy() {
        BigNumber copy = new BigNumber(0L);
        copy.coefficient = coefficient;
        copy.m = m.clone();
        copy.K = K.clone();
        copy.digits = digits.clone();
        copy.maxCounter = maxCounter.clone();
        copy.maxPlus1 = maxPlus1.clone();
        copy.maxPlus2 = maxPlus2.clone();
        copy.energyLevel = energyLevel.copy();
        copy.mNonZeroCount = mNonZeroCount;
        copy.kNonZeroCount = kNonZeroCount;
        copy.digitsNonZeroCount = digitsNonZeroCount;
        copy.maxCounterNonZeroCount = maxCounterNonZeroCount;
        copy.maxPlus1NonZeroCount = maxPlus1NonZeroCount;
        copy.maxPlus2NonZeroCount = maxPlus2NonZeroCount;
        copy.digestHigh = digestHigh;
        copy.digestLow = digestLow;
        copy.digestDirty = digestDirty;
        return copy;
    }

    public int signum() {
        return coefficient.signum();
    }

    @Override
    public int compareTo(BigNumber other) {
        int sign = signum();
        int otherSign = other.signum();
        if (sign != otherSign || sign == 0) {
            return Integer.compare(sign, otherSign);
        }
        BigDecimal a = coefficient.abs();
        BigDecimal b = other.coefficient.abs();
        if (isExponentZero() && other.isExponentZero()) {
            return sign * a.compareTo(b);
        }
        long order = diff(exponentDigits(), other.exponentDigits()) + order(a) - order(b);
        if (order != 0L) {
            return sign * Long.signum(order);
        }
        // Same decimal order: compare the mantissas, both in [1, 10).
        return sign * a.scaleByPowerOfTen((int) -order(a)).compareTo(b.scaleByPowerOfTen((int) -order(b)));
    }

    public BigNumber multiplySmallInteger(long factor) {
        BigNumber result = new BigNumber(0L);
        result.set(coefficient.multiply(BigDecimal.valueOf(factor)), exponent(true, true));
        return result;
    }

    /** Division by a positive long; exact results truncate toward zero. */
    public BigNumber divideSmallInteger(long divisor) {
        if (divisor <= 0L) {
            throw new ArithmeticException("Divisor must be positive: " + divisor);
        }
        BigNumber result = new BigNumber(0L);
        BigDecimal d = BigDecimal.valueOf(divisor);
        long exponent = diff(exponentDigits(), NO_DIGITS);
        if (exponent + order(coefficient) < SIGNIFICANT_DIGITS + 19L) {
            // The quotient may be exact (below 10^300): divide the whole value and truncate.
            BigDecimal quotient = coefficient.scaleByPowerOfTen(Math.toIntExact(exponent)).divide(d, 0,
                    RoundingMode.DOWN);
            if (quotient.toBigInteger().abs().compareTo(THRESHOLD_1E300_BI) < 0) {
                result.set(quotient, new TreeMap<>());
                return result;
            }
        }
        // At or above 10^300: round the exact quotient once.
        result.set(coefficient.divide(d, CONTEXT), exponent(true, true));
        return result;
    }

    // ==================== Quote / extract (clamped to [0, this]) ====================

    public BigNumber quote(BigNumber max) {
        if (max == null || max.signum() <= 0 || signum() <= 0) {
            return new BigNumber(0L);
        }
        return (compareTo(max) <= 0 ? this : max).deepCopy();
    }

    public BigNumber quoteContainer(BigNumber max) {
        return quote(max);
    }

    public BigNumber extractContainer(BigNumber max) {
        BigNumber quoted = quote(max);
        subtract(quoted);
        return quoted;
    }

    public long quoteChunk(long max) {
        return max <= 0L ? 0L : Math.min(max, getEnergyStoredLong());
    }

    public long extractChunk(long max) {
        long quoted = quoteChunk(max);
        if (quoted > 0L) {
            subtract(valueOf(quoted));
        }
        return quoted;
    }

    public BigInteger quoteBigInteger(BigInteger max) {
        if (max == null || max.signum() <= 0 || signum() <= 0) {
            return BigInteger.ZERO;
        }
        if (isExponentZero()) {
            return coefficient.toBigInteger().min(max);
        }
        if (compareTo(valueOf(max)) > 0) {
            return max;
        }
        // At most about max, so expanding it is bounded by the size of max.
        long exponent = diff(exponentDigits(), NO_DIGITS);
        return coefficient.scaleByPowerOfTen(Math.toIntExact(exponent)).toBigInteger().min(max);
    }

    public BigInteger extractBigInteger(BigInteger max) {
        BigInteger quoted = quoteBigInteger(max);
        if (quoted.signum() > 0) {
            subtract(valueOf(quoted));
        }
        return quoted;
    }

    // ==================== Readouts ====================

    /** Floor of the value clamped to [0, Long.MAX_VALUE]. */
    public long getEnergyStoredLong() {
        if (signum() <= 0) {
            return 0L;
        }
        if (!isExponentZero()) {
            return Long.MAX_VALUE;
        }
        BigInteger value = coefficient.toBigInteger();
        return value.bitLength() < 64 ? value.longValue() : Long.MAX_VALUE;
    }

    /** The value truncated toward zero, present only while the exponent is zero. */
    public Optional<BigInteger> getExactEnergy() {
        return isExponentZero() ? Optional.of(coefficient.toBigInteger()) : Optional.empty();
    }

    /** The exact value truncated, or signum x 10^300 when the exponent is non-zero. */
    public BigInteger getEnergy() {
        if (isExponentZero()) {
            return coefficient.toBigInteger();
        }
        return signum() < 0 ? THRESHOLD_1E300_BI.negate() : THRESHOLD_1E300_BI;
    }

    public BigInteger getDisplayEnergy() {
        return getEnergy();
    }

    public BigDecimal getCoefficient() {
        return coefficient;
    }

    public long getM(int index) {
        return digit(m, index);
    }

    public long getK(int index) {
        return digit(K, index);
    }

    public long getDigits(int index) {
        return digit(digits, index);
    }

    public long getMaxCounter(int index) {
        return digit(maxCounter, index);
    }

    public long getMaxPlus1(int index) {
        return digit(maxPlus1, index);
    }

    public long getMaxPlus2(int index) {
        return digit(maxPlus2, index);
    }

    /** The live energy level; read it only. */
    public AbsoluteInteger getEnergyLevel() {
        return energyLevel;
    }

    public boolean isZero() {
        return signum() == 0;
    }

    /** True when there is no positive energy. */
    public boolean isEmpty() {
        return signum() <= 0;
    }

    /** True when the whole exponent, energy level included, is zero. */
    public boolean isExponentZero() {
        return mNonZeroCount + kNonZeroCount + digitsNonZeroCount + maxCounterNonZeroCount + maxPlus1NonZeroCount
                + maxPlus2NonZeroCount == 0 && energyLevel.isZero();
    }

    public ExponentLayerUsage getExponentLayerUsage() {
        return new ExponentLayerUsage(mNonZeroCount, kNonZeroCount, digitsNonZeroCount, maxCounterNonZeroCount,
                maxPlus1NonZeroCount, maxPlus2NonZeroCount);
    }

    /** Present when exactly one local exponent digit is non-zero; the energy level is ignored. */
    public Optional<ExponentDigit> getSingleExponentDigit() {
        if (getExponentLayerUsage().total() != 1) {
            return Optional.empty();
        }
        for (int layer = 0; layer < LAYER_COUNT; layer++) {
            long[] values = localLayer(layer);
            for (int index = 0; index < values.length; index++) {
                if (values[index] != 0L) {
                    return Optional.of(new ExponentDigit(layer, index, values[index]));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * The local exponent without the energy level.
     *
     * @throws ArithmeticException when it exceeds 4096 bits
     */
    public BigInteger toBigIntegerExponent() {
        TreeMap<Long, Long> exponent = exponent(true, false);
        if (bitLength(exponent, 0L) > EXPANSION_BITS) {
            throw new ArithmeticException("Exponent exceeds " + EXPANSION_BITS + " bits");
        }
        return toBigInteger(exponent, 0L);
    }

    /** Sets the energy level from a non-negative decimal, keeping c and the local exponent. */
    public void setEnergyLevel(String level) {
        String trimmed = level == null ? "" : level.trim();
        if (!UNSIGNED.matcher(trimmed).matches()) {
            throw new IllegalArgumentException("Energy level must be a non-negative integer: " + level);
        }
        TreeMap<Long, Long> exponent = exponent(true, false);
        try {
            addAt(exponent, LEVEL_OFFSET, new BigInteger(trimmed));
            set(coefficient, exponent);
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("Energy level is too large: " + trimmed, e);
        }
    }

    /** A decimal that setEnergyLevel accepts (an expression only beyond 65536 bits). */
    public String getEnergyLevelInputString() {
        TreeMap<Long, Long> level = exponent(false, true);
        return bitLength(level, LEVEL_OFFSET) <= LEVEL_INPUT_BITS
                ? toBigInteger(level, LEVEL_OFFSET).toString() : format(level, LEVEL_OFFSET);
    }

    /** Exactly "0" for level zero; a decimal up to 4096 bits, otherwise an expression. */
    public String getEnergyLevelString() {
        return format(exponent(false, true), LEVEL_OFFSET);
    }

    public static String getEnergyLevelUnitCalculationString() {
        return "10^(2^(63 x " + LEVEL_OFFSET + "))";
    }

    /** The energy level clamped to UltimateEnergyStorage.MAX_LEVEL. */
    public int getStateLevel() {
        return (int) Math.min(energyLevel.toLongSaturated(), UltimateEnergyStorage.MAX_LEVEL);
    }

    /** How far the energy level is above MAX_LEVEL, saturating. */
    public long getOverflowCount() {
        long level = energyLevel.toLongSaturated();
        return level == Long.MAX_VALUE ? level : Math.max(0L, level - UltimateEnergyStorage.MAX_LEVEL);
    }

    /**
     * True when either value is zero or null, or when their decimal orders differ by less than
     * 300, i.e. when adding the smaller one can still change the 300-digit larger one.
     */
    public static boolean isWithinSwallowThreshold(BigNumber a, BigNumber b) {
        if (a == null || b == null || a.isZero() || b.isZero()) {
            return true;
        }
        long exponentDifference = a.isExponentZero() && b.isExponentZero()
                ? 0L : diff(a.exponentDigits(), b.exponentDigits());
        return Math.abs(exponentDifference + order(a.coefficient) - order(b.coefficient)) < SIGNIFICANT_DIGITS;
    }

    // ==================== Snapshots ====================

    public ContainerState toContainerState() {
        if (digestDirty) {
            refreshDigest();
        }
        long level = energyLevel.toLongSaturated();
        return new ContainerState(digestHigh, getStateLevel(), mNonZeroCount, kNonZeroCount, maxCounterNonZeroCount,
                (int) Math.min(level, Integer.MAX_VALUE), digestLow, BigNumberStateCodec.encode(this));
    }

    /** Overwrites this object in place with the snapshot. */
    public void fromContainerState(ContainerState state) {
        BigNumberStateCodec.decodeInto(state.payload(), this);
    }

    // ==================== Strings ====================

    /** {@code <mantissa>E<exponent> FE} while that is exact and short, else toCalculationString. */
    public String toDisplayString() {
        if (isZero()) {
            return "0 FE";
        }
        TreeMap<Long, Long> exponent = exponent(true, false);
        if (!energyLevel.isZero() || bitLength(exponent, 0L) > EXPANSION_BITS) {
            return toCalculationString();
        }
        BigDecimal c = coefficient.stripTrailingZeros();
        long order = order(c);
        BigInteger decimalExponent = toBigInteger(exponent, 0L).add(BigInteger.valueOf(order));
        return c.scaleByPowerOfTen((int) -order).toPlainString() + "E" + decimalExponent + " FE";
    }

    /** {@code <c> FE} when exact, else {@code <c> x 10^(<local exponent>) FE}. */
    public String toCalculationString() {
        if (isExponentZero()) {
            return coefficient.toPlainString() + " FE";
        }
        return coefficient.toPlainString() + " x 10^(" + format(exponent(true, false), 0L) + ") FE";
    }

    /** The full exponent: a decimal up to 4096 bits, else {@code d x 2^(63 x p)} terms. */
    public String toExponentCalculationString() {
        return format(exponent(true, true), 0L);
    }

    public String toLowestLevelEquivalentString() {
        if (isExponentZero()) {
            return toCalculationString();
        }
        return coefficient.toPlainString() + " x 10^(" + toExponentCalculationString() + ") FE";
    }

    // ==================== Internals ====================

    private static void checkPosition(int layer, int index) {
        if (layer < 0 || layer >= LAYER_COUNT || index < 0 || index >= LAYER_LENGTH) {
            throw new IllegalArgumentException("Exponent position out of range: " + layer + ", " + index);
        }
    }

    private static long position(int layer, int index) {
        return (long) layer * LAYER_LENGTH + index;
    }

    private static long digit(long[] layer, int index) {
        return index >= 0 && index < layer.length ? layer[index] : 0L;
    }

    /** floor(log10 |c|) for a non-zero c. */
    private static long order(BigDecimal c) {
        return (long) c.precision() - c.scale() - 1L;
    }

    private long[] localLayer(int layer) {
        return switch (layer) {
            case 0 -> m;
            case 1 -> K;
            case 2 -> digits;
            case 3 -> maxCounter;
            case 4 -> maxPlus1;
            default -> maxPlus2;
        };
    }

    /** Sets c x 10^exponent for a signed exponent. */
    private void setScaled(BigDecimal value, BigInteger exponent) {
        TreeMap<Long, Long> e = new TreeMap<>();
        if (exponent.signum() >= 0) {
            addAt(e, 0L, exponent);
        } else {
            value = value.scaleByPowerOfTen(exponent.intValueExact());
        }
        set(value, e);
    }

    /** this += (negate ? -x : x), swallowing x when it is below half an ulp of this. */
    private void add(BigNumber x, boolean negate) {
        if (x == null || x.isZero()) {
            return;
        }
        BigDecimal other = negate ? x.coefficient.negate() : x.coefficient;
        if (isZero()) {
            set(other, x.exponent(true, true));
            return;
        }
        if (isExponentZero() && x.isExponentZero()) {
            set(coefficient.add(other), new TreeMap<>());
            return;
        }
        long exponentDifference = diff(exponentDigits(), x.exponentDigits());
        long order = exponentDifference + order(coefficient) - order(other);
        // Beyond 300 orders the larger side is scientific (300 digits) and the smaller one is
        // under half of its ulp.
        if (order > SIGNIFICANT_DIGITS) {
            return;
        }
        TreeMap<Long, Long> mine = exponent(true, true);
        TreeMap<Long, Long> theirs = x.exponent(true, true);
        if (order < -SIGNIFICANT_DIGITS) {
            set(other, theirs);
        } else if (exponentDifference >= 0L) {
            set(coefficient.scaleByPowerOfTen(Math.toIntExact(exponentDifference)).add(other), theirs);
        } else {
            set(coefficient.add(other.scaleByPowerOfTen(Math.toIntExact(-exponentDifference))), mine);
        }
    }

    /** Stores value x 10^exponent in canonical form. */
    private void set(BigDecimal value, TreeMap<Long, Long> exponent) {
        if (value.signum() == 0) {
            coefficient = BigDecimal.ZERO;
            store(new TreeMap<>());
            return;
        }
        long order = order(value);
        long e = diff(mapDigits(exponent), NO_DIGITS);
        if (e + order < SIGNIFICANT_DIGITS) {
            value = value.scaleByPowerOfTen((int) e);
            exponent.clear();
        } else {
            value = value.scaleByPowerOfTen((int) -order).round(CONTEXT);
            if (value.abs().compareTo(BigDecimal.TEN) >= 0) {
                value = value.scaleByPowerOfTen(-1);
                order++;
            }
            addAt(exponent, 0L, BigInteger.valueOf(order));
        }
        value = value.stripTrailingZeros();
        store(exponent);
        coefficient = value.scale() < 0 ? value.setScale(0) : value;
    }

    /** Writes canonical digits (keys are positions, values in [1, 2^63)) into the fields. */
    private void store(TreeMap<Long, Long> exponent) {
        AbsoluteInteger level = AbsoluteInteger.of(exponent.tailMap(LEVEL_OFFSET, true), LEVEL_OFFSET);
        long[][] layers = new long[LAYER_COUNT][];
        int[] counts = new int[LAYER_COUNT];
        for (int layer = 0; layer < LAYER_COUNT; layer++) {
            long base = (long) layer * LAYER_LENGTH;
            NavigableMap<Long, Long> part = exponent.subMap(base, true, base + LAYER_LENGTH, false);
            layers[layer] = part.isEmpty() ? EMPTY : new long[(int) (part.lastKey() - base) + 1];
            for (Map.Entry<Long, Long> entry : part.entrySet()) {
                layers[layer][(int) (entry.getKey() - base)] = entry.getValue();
            }
            counts[layer] = part.size();
        }
        m = layers[0];
        K = layers[1];
        digits = layers[2];
        maxCounter = layers[3];
        maxPlus1 = layers[4];
        maxPlus2 = layers[5];
        mNonZeroCount = counts[0];
        kNonZeroCount = counts[1];
        digitsNonZeroCount = counts[2];
        maxCounterNonZeroCount = counts[3];
        maxPlus1NonZeroCount = counts[4];
        maxPlus2NonZeroCount = counts[5];
        energyLevel = level;
        digestDirty = true;
    }

    private interface DigitSink {
        void accept(long position, long digit);
    }

    /** Visits the non-zero stored digits (as stored) with their exponent positions. */
    private void forEachDigit(boolean local, boolean level, DigitSink sink) {
        for (int layer = 0; local && layer < LAYER_COUNT; layer++) {
            visit(localLayer(layer), (long) layer * LAYER_LENGTH, sink);
        }
        long[][] levelLayers = level ? energyLevel.layers : new long[0][];
        for (int layer = 0; layer < levelLayers.length; layer++) {
            visit(levelLayers[layer], LEVEL_OFFSET + (long) layer * LAYER_LENGTH, sink);
        }
    }

    private static void visit(long[] layer, long base, DigitSink sink) {
        for (int index = 0; layer != null && index < layer.length; index++) {
            if (layer[index] != 0L) {
                sink.accept(base + index, layer[index]);
            }
        }
    }

    /** The exponent (local part and/or level) as canonical digits, reading stored longs unsigned. */
    private TreeMap<Long, Long> exponent(boolean local, boolean level) {
        TreeMap<Long, Long> result = new TreeMap<>();
        boolean[] canonical = {true};
        forEachDigit(local, level, (position, digit) -> {
            if (digit < 0L || result.putIfAbsent(position, digit) != null) {
                canonical[0] = false;
            }
        });
        if (canonical[0]) {
            return result;
        }
        // A decoded state with negative longs or overlapping positions: sum and carry.
        TreeMap<Long, BigInteger> raw = new TreeMap<>();
        forEachDigit(local, level, (position, digit) -> raw.merge(position,
                digit > 0L ? BigInteger.valueOf(digit) : BigInteger.valueOf(digit).add(UNSIGNED_OFFSET), BigInteger::add));
        result.clear();
        BigInteger carry = BigInteger.ZERO;
        Long position = raw.firstKey();
        while (position != null) {
            BigInteger value = raw.getOrDefault(position, BigInteger.ZERO).add(carry);
            if (value.and(DIGIT_MASK).signum() != 0) {
                result.put(position, value.and(DIGIT_MASK).longValue());
            }
            carry = value.shiftRight(63);
            position = carry.signum() != 0 ? Long.valueOf(position + 1L) : raw.higherKey(position);
        }
        return result;
    }

    /** exponent += x x 2^(63 x position), x signed; the result must stay non-negative. */
    private static void addAt(TreeMap<Long, Long> exponent, long position, BigInteger x) {
        while (x.signum() != 0) {
            if (position > LEVEL_OFFSET + AbsoluteInteger.MAX_POSITION) {
                throw new ArithmeticException("Exponent is too large");
            }
            BigInteger value = BigInteger.valueOf(exponent.getOrDefault(position, 0L)).add(x);
            if (value.signum() < 0 && exponent.higherKey(position) == null) {
                throw new ArithmeticException("Negative exponent");
            }
            long digit = value.and(DIGIT_MASK).longValue();
            if (digit == 0L) {
                exponent.remove(position);
            } else {
                exponent.put(position, digit);
            }
            x = value.shiftRight(63);
            position++;
        }
    }

    /** Read access to an exponent in canonical digits. */
    private interface Digits {
        long at(long position);

        /** The highest non-zero position below the given one, or -1. */
        long below(long position);
    }

    private static final Digits NO_DIGITS = mapDigits(new TreeMap<>());

    private static Digits mapDigits(NavigableMap<Long, Long> exponent) {
        return new Digits() {
            @Override
            public long at(long position) {
                return exponent.getOrDefault(position, 0L);
            }

            @Override
            public long below(long position) {
                Long lower = exponent.lowerKey(position);
                return lower == null ? -1L : lower;
            }
        };
    }

    /**
     * The full exponent. Canonical fields (no negative longs, no layer longer than 65536) are read
     * in place, so comparisons only touch the top digits; other states go through exponent().
     */
    private Digits exponentDigits() {
        boolean canonical = true;
        for (int layer = 0; layer < LAYER_COUNT; layer++) {
            canonical &= localLayer(layer).length <= LAYER_LENGTH && noNegative(localLayer(layer));
        }
        for (long[] layer : energyLevel.layers) {
            canonical &= noNegative(layer);
        }
        if (!canonical) {
            return mapDigits(exponent(true, true));
        }
        return new Digits() {
            @Override
            public long at(long position) {
                if (position < LEVEL_OFFSET) {
                    return digit(localLayer((int) (position / LAYER_LENGTH)), (int) (position % LAYER_LENGTH));
                }
                long layer = (position - LEVEL_OFFSET) / LAYER_LENGTH;
                return layer < energyLevel.layers.length && energyLevel.layers[(int) layer] != null
                        ? digit(energyLevel.layers[(int) layer], (int) ((position - LEVEL_OFFSET) % LAYER_LENGTH)) : 0L;
            }

            @Override
            public long below(long position) {
                long[][] levelLayers = energyLevel.layers;
                for (long p = Math.min(position - 1L, LEVEL_OFFSET + (long) levelLayers.length * LAYER_LENGTH - 1L); p >= 0L; ) {
                    long base = p < LEVEL_OFFSET ? p / LAYER_LENGTH * LAYER_LENGTH
                            : LEVEL_OFFSET + (p - LEVEL_OFFSET) / LAYER_LENGTH * LAYER_LENGTH;
                    long[] layer = p < LEVEL_OFFSET ? localLayer((int) (base / LAYER_LENGTH))
                            : levelLayers[(int) ((base - LEVEL_OFFSET) / LAYER_LENGTH)];
                    for (int index = layer == null ? -1 : (int) Math.min(p - base, layer.length - 1L); index >= 0; index--) {
                        if (layer[index] != 0L) {
                            return base + index;
                        }
                    }
                    p = base - 1L;
                }
                return -1L;
            }
        };
    }

    private static boolean noNegative(long[] layer) {
        for (int index = 0; layer != null && index < layer.length; index++) {
            if (layer[index] < 0L) {
                return false;
            }
        }
        return true;
    }

    /** a - b, saturated to +-2^62. */
    private static long diff(Digits a, Digits b) {
        BigInteger d = BigInteger.ZERO;
        long position = Math.max(a.below(Long.MAX_VALUE), b.below(Long.MAX_VALUE));
        while (position >= 0L) {
            d = d.add(BigInteger.valueOf(a.at(position))).subtract(BigInteger.valueOf(b.at(position)));
            long next = Math.max(a.below(position), b.below(position));
            long gap = position - Math.max(next, 0L);
            if (d.signum() != 0 && gap > 0L) {
                // |d| >= 2^64 at any position, or d != 0 three positions up, is out of range.
                if (gap > 2L || d.bitLength() > 64) {
                    return d.signum() * SATURATED;
                }
                d = d.shiftLeft((int) (63L * gap));
            }
            position = next;
        }
        return d.bitLength() > 62 ? d.signum() * SATURATED : d.longValue();
    }

    private static long bitLength(NavigableMap<Long, Long> exponent, long offset) {
        if (exponent.isEmpty()) {
            return 0L;
        }
        return 63L * (exponent.lastKey() - offset) + 64 - Long.numberOfLeadingZeros(exponent.lastEntry().getValue());
    }

    private static BigInteger toBigInteger(NavigableMap<Long, Long> exponent, long offset) {
        BigInteger value = BigInteger.ZERO;
        for (Map.Entry<Long, Long> entry : exponent.entrySet()) {
            value = value.add(BigInteger.valueOf(entry.getValue()).shiftLeft(Math.toIntExact(63L * (entry.getKey() - offset))));
        }
        return value;
    }

    /** "0", a decimal up to 4096 bits, or {@code d x 2^(63 x p)} terms, highest first. */
    private static String format(NavigableMap<Long, Long> exponent, long offset) {
        if (bitLength(exponent, offset) <= EXPANSION_BITS) {
            return toBigInteger(exponent, offset).toString();
        }
        StringJoiner terms = new StringJoiner(" + ");
        for (Map.Entry<Long, Long> entry : exponent.descendingMap().entrySet()) {
            terms.add(entry.getValue() + " x 2^(63 x " + (entry.getKey() - offset) + ")");
        }
        return terms.toString();
    }

    private void refreshDigest() {
        BigDecimal c = coefficient.signum() == 0 ? BigDecimal.ZERO : coefficient.stripTrailingZeros();
        digestHigh = 0x243F6A8885A308D3L;
        digestLow = 0x13198A2E03707344L;
        feed(c.scale());
        for (byte b : c.unscaledValue().toByteArray()) {
            feed(b);
        }
        forEachDigit(true, true, (position, digit) -> {
            feed(position);
            feed(digit);
        });
        digestDirty = false;
    }

    private void feed(long value) {
        digestHigh = mix(digestHigh ^ value);
        digestLow = mix(digestLow + Long.rotateLeft(value, 29) * 0x9E3779B97F4A7C15L);
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
