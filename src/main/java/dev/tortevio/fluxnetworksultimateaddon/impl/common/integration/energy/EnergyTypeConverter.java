/*
 * Converts energy amounts between FE, which is id 0, and eight other units with ids 1 to 8, and
 * maps those ids to and from display names. Going to FE multiplies by a fixed FE-per-unit ratio,
 * and coming back divides by that ratio. The long, BigInteger and BigNumber overloads all use the
 * same id table. Any id outside 0 to 8 is handled as FE. Because the way back uses integer
 * division, a round trip through another unit can lose up to one ratio less one FE.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.integration.energy;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

import java.math.BigInteger;
import java.util.Locale;

public class EnergyTypeConverter {

    // 每单位能量对应的FE数量
    public static final long FE_PER_RF = 10L;
    public static final long FE_PER_MICRO_IE = 10L;
    public static final long FE_PER_EU = 40L;
    public static final long FE_PER_AE = 20L;
    /**
     * With this ratio, 10 FE converts to 1 GJ, and that 1 GJ converts back to only 6 FE.
     */
    public static final long FE_PER_GJ = 6L;
    public static final long FE_PER_J = 4L;
    public static final long FE_PER_OP = 10L;
    public static final long FE_PER_CTEU = 40L;

    
    /**
     * Example: 5 EU (id 2) gives 5 × 40 = 200 FE. This uses plain long arithmetic, so an amount
     * above Long.MAX_VALUE divided by the ratio wraps around instead of throwing.
     */
    public static long convertToFE(long amount, int energyType) {
        return switch (energyType) {
            case 0 -> amount;
            case 1 -> amount * FE_PER_RF;
            case 2 -> amount * FE_PER_EU;
            case 3 -> amount * FE_PER_MICRO_IE;
            case 4 -> amount * FE_PER_AE;
            case 5 -> amount * FE_PER_GJ;
            case 6 -> amount * FE_PER_J;
            case 7 -> amount * FE_PER_OP;
            case 8 -> amount * FE_PER_CTEU;
            default -> amount;
        };
    }

    /**
     * Long division truncates toward zero, so 45 FE to EU gives 1 and the other 5 FE are dropped.
     */
    public static long convertFromFE(long feAmount, int energyType) {
        return switch (energyType) {
            case 0 -> feAmount;
            case 1 -> feAmount / FE_PER_RF;
            case 2 -> feAmount / FE_PER_EU;
            case 3 -> feAmount / FE_PER_MICRO_IE;
            case 4 -> feAmount / FE_PER_AE;
            case 5 -> feAmount / FE_PER_GJ;
            case 6 -> feAmount / FE_PER_J;
            case 7 -> feAmount / FE_PER_OP;
            case 8 -> feAmount / FE_PER_CTEU;
            default -> feAmount;
        };
    }
    
    /**
     * 将其他单位的能量转换为FE单位
     */
    public static BigInteger convertToFEBigInt(BigInteger amount, int energyType) {
        // Same ids and ratios as the long overload, but a BigInteger product cannot wrap around.
        return switch (energyType) {
            case 0 -> amount;
            case 1 -> amount.multiply(BigInteger.valueOf(FE_PER_RF));
            case 2 -> amount.multiply(BigInteger.valueOf(FE_PER_EU));
            case 3 -> amount.multiply(BigInteger.valueOf(FE_PER_MICRO_IE));
            case 4 -> amount.multiply(BigInteger.valueOf(FE_PER_AE));
            case 5 -> amount.multiply(BigInteger.valueOf(FE_PER_GJ));
            case 6 -> amount.multiply(BigInteger.valueOf(FE_PER_J));
            case 7 -> amount.multiply(BigInteger.valueOf(FE_PER_OP));
            case 8 -> amount.multiply(BigInteger.valueOf(FE_PER_CTEU));
            default -> amount;
        };
    }
    
    /**
     * 将FE单位的能量转换为其他单位
     */
    public static BigInteger convertFromFEBigInt(BigInteger feAmount, int energyType) {
        return switch (energyType) {
            case 0 -> feAmount;
            case 1 -> feAmount.divide(BigInteger.valueOf(FE_PER_RF));
            case 2 -> feAmount.divide(BigInteger.valueOf(FE_PER_EU));
            case 3 -> feAmount.divide(BigInteger.valueOf(FE_PER_MICRO_IE));
            case 4 -> feAmount.divide(BigInteger.valueOf(FE_PER_AE));
            case 5 -> feAmount.divide(BigInteger.valueOf(FE_PER_GJ));
            case 6 -> feAmount.divide(BigInteger.valueOf(FE_PER_J));
            case 7 -> feAmount.divide(BigInteger.valueOf(FE_PER_OP));
            case 8 -> feAmount.divide(BigInteger.valueOf(FE_PER_CTEU));
            default -> feAmount;
        };
    }
    
    /**
     * 将其他单位的能量转换为FE单位 (BigNumber版本)
     */
    public static BigNumber convertToFE(BigNumber amount, int energyType) {
        // A null or zero input returns a new BigNumber(0L) and never reaches the arithmetic below.
        if (amount == null || amount.isZero()) {
            return new BigNumber(0L);
        }
        
        // FE and unknown ids have a ratio of 1, so they return amount.deepCopy() and skip
        // multiplySmallInteger.
        long ratio = getFeRatio(energyType);
        if (ratio == 1L) {
            return amount.deepCopy();
        }
        return amount.multiplySmallInteger(ratio);
    }
    
    /**
     * 将FE单位的能量转换为其他单位 (BigNumber版本)
     */
    public static BigNumber convertFromFE(BigNumber feAmount, int energyType) {
        if (feAmount == null || feAmount.isZero()) {
            return new BigNumber(0L);
        }
        
        long ratio = getFeRatio(energyType);
        if (ratio == 1L) {
            return feAmount.deepCopy();
        }
        return feAmount.divideSmallInteger(ratio);
    }
    
    /**
     * Returns 1 for FE and for any unknown id. When a unit is added, its case must also be added
     * to the long and BigInteger switches.
     */
    private static long getFeRatio(int energyType) {
        return switch (energyType) {
            case 0 -> 1L;
            case 1 -> FE_PER_RF;
            case 2 -> FE_PER_EU;
            case 3 -> FE_PER_MICRO_IE;
            case 4 -> FE_PER_AE;
            case 5 -> FE_PER_GJ;
            case 6 -> FE_PER_J;
            case 7 -> FE_PER_OP;
            case 8 -> FE_PER_CTEU;
            default -> 1L;
        };
    }
    
    /**
     * 获取能量类型的显示名称
     */
    public static String getEnergyTypeName(int energyType) {
        return switch (energyType) {
            case 0 -> "FE";
            case 1 -> "RF";
            case 2 -> "EU";
            case 3 -> "µI";
            case 4 -> "AE";
            case 5 -> "GJ";
            case 6 -> "J";
            case 7 -> "OP";
            case 8 -> "CTEU";
            default -> "FE";
        };
    }
    
    /**
     * 从名称获取能量类型ID
     */
    public static int getEnergyTypeFromName(String name) {
        // A null, empty or whitespace-only name resolves to 0, which is FE.
        if (name == null || name.isBlank()) return 0;
        // Stripping and upper-casing with Locale.ROOT makes matching case-insensitive and
        // independent of the default locale, so " rf " resolves to 1.
        String normalized = name.strip().toUpperCase(Locale.ROOT);
        return switch (normalized) {
            case "FE" -> 0;
            case "RF" -> 1;
            // "GTEU" is an alias for EU (id 2), while "CTEU" has its own id, 8.
            case "EU", "GTEU" -> 2;
            // "µI" upper-cases to "\u039CI": the micro sign becomes the Greek capital mu.
            case "\u039CI", "UI", "MICRO_IE", "MICROIE", "MICRO-IE" -> 3;
            case "AE", "AE2" -> 4;
            case "GJ" -> 5;
            case "J" -> 6;
            case "OP" -> 7;
            case "CTEU" -> 8;
            // For an unknown name, getEnergyTypeName(getEnergyTypeFromName(name)) gives "FE".
            default -> 0;
        };
    }
}
