package com.fendenor.tafj.dataaccess.specific;

/**
 * Class containing the parameters when calling
 * {@link JDBCSpecific#getUniqueId}
 */
public class UniqueIdParams {

    /**
     * Defaults apply only to fields that a constructor leaves untouched.
     */
    private int incrementValue = 1;
    private String seqName = null;

    private long minValue = 1L;
    /**
     * Always replaced in both constructors; its final value depends on base and key length.
     */
    private long maxValue = 0L;
    private int numCharactersInKeyToGenerate = 0;
    private int baseValue = 0;
    private boolean cycleSequence = true;
    private int incrementValueChecked = 0;
    private static final String CHARACTERS_STRING_BASE62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final String CHARACTERS_STRING_BASE36 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Base 52 and base 31 leave out the vowels A, E, I, O, U in both cases.
     */
    private static final String CHARACTERS_STRING_BASE52 = "0123456789BCDFGHJKLMNPQRSTVWXYZbcdfghjklmnpqrstvwxyz";
    private static final String CHARACTERS_STRING_BASE31 = "0123456789BCDFGHJKLMNPQRSTVWXYZ";

    public UniqueIdParams(final String seqName, final int incrementValue, final int base) {
        this.seqName = seqName;
        this.incrementValue = incrementValue;
        // Starts at 62^5 - 1 and is replaced below when the base or key length gives a narrower
        // range.
        this.maxValue = (long) Math.pow(62, 5) - 1; // 62^5 - 1, which is 916132831
        // A base of 0 leaves the base and key length at 0; any base outside 0, 31, 36, 52 or 62
        // falls back to 31.
        if ((base == 0) || (base == 31) || (base == 36) || (base == 52) || (base == 62)) {
            if (base != 0) {
                this.baseValue = base;
                this.numCharactersInKeyToGenerate = 5;
            }
        } else {
            this.baseValue = 31;
            this.numCharactersInKeyToGenerate = 5;
        }

        // For example, base 36 with 5 characters gives 36^5 - 1 = 60466175.
        if (base != 0) {
            this.maxValue = (long) Math.pow(baseValue, numCharactersInKeyToGenerate) - 1;
        } else if (numCharactersInKeyToGenerate > 0) {
            this.maxValue = (long) Math.pow(10, numCharactersInKeyToGenerate) - 1;
        }
    }

    public UniqueIdParams(final String seqName, final int incrementValue, final int base, final int maxLength) {
        this.seqName = seqName;
        this.incrementValue = incrementValue;
        this.maxValue = (long) Math.pow(62, 5) - 1; // 62^5 - 1, which is 916132831
        int tempBase = base;
        // Any base below 31 counts as 0, so 10 or 16 give plain decimal keys.
        if (tempBase < 31) {
            tempBase = 0;
        }

        this.numCharactersInKeyToGenerate = maxLength;
        if ((tempBase == 0) || (tempBase == 31) || (tempBase == 36) || (tempBase == 52) || (tempBase == 62)) {
            this.baseValue = tempBase;
        } else {
            this.baseValue = 31;
        }

        // maxValue is the largest value that fits in maxLength digits, such as 31^4 - 1 = 923520
        // for base 31 and length 4.
        if (tempBase != 0) {
            this.maxValue = (long) Math.pow(this.baseValue, maxLength) - 1;
        } else if (maxLength > 0) {
            this.maxValue = (long) Math.pow(10, maxLength) - 1;
        }
    }

    /**
     * @return the number of values to increment by in a call to getUniqueId
     */
    public int getIncrementValue() {
        return incrementValue;
    }

    /**
     * @param incrementValue : number of values to increment by in a call to getUniqueId
     */
    protected void setIncrementValue(int incrementValue) {
        this.incrementValue = incrementValue;
    }

    /**
     * @return the sequence name
     */
    public String getSeqName() {
        return seqName;
    }

    /**
     * @param minValue the minValue to set
     */
    public void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    /**
     * @param maxValue the maxValue to set
     */
    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * @return the maxValue
     */
    public long getMaxValue() {
        return maxValue;
    }

    /**
     * Sets the key length and, for a non-zero base, recalculates the maxValue.
     *
     * @param numberOfCharactersInKeyToGenerate number of characters in the generated key
     */
    public void setNumberOfCharactersInKeyToGenerate(final int numberOfCharactersInKeyToGenerate) {
        this.numCharactersInKeyToGenerate = numberOfCharactersInKeyToGenerate;
        // With a base of 0 maxValue stays as it is, even when the key length changes.
        if (baseValue != 0) {
            this.maxValue = (long) Math.pow(baseValue, this.numCharactersInKeyToGenerate) - 1;
        }
    }

    /**
     * @return the numberOfCharactersInKeyToGenerate
     */
    public int getNumberOfCharactersInKeyToGenerate() {
        return numCharactersInKeyToGenerate;
    }

    /**
     * @return the baseValue in numbers
     */
    public int getBaseValue() {
        return baseValue;
    }

    /**
     * @return the characters string for the base
     */
    public String getCharacterString() {
        // Returns null when the base is 0, meaning there is no alphabet and the key is decimal.
        String characters = null;
        switch (baseValue) {
            case 62:
                characters = CHARACTERS_STRING_BASE62;
                break;
            case 52:
                characters = CHARACTERS_STRING_BASE52;
                break;
            case 36:
                characters = CHARACTERS_STRING_BASE36;
                break;
            case 31:
                characters = CHARACTERS_STRING_BASE31;
                break;
            default:

        }

        return characters;
    }

    /**
     * @param cycleSequence true (default) if the sequence cycles its values
     */
    public void setCycleSequence(final boolean cycleSequence) {
        this.cycleSequence = cycleSequence;
    }

    /**
     * @return if this sequence is cycling the values
     */
    public boolean isCycleSequence() {
        return cycleSequence;
    }

    public int incrementValueChecked() {
        return incrementValueChecked;
    }

    /**
     * Sets the incrementValueChecked
     *
     * @param incrementValueChecked
     */
    public void setIncrementValueChecked(final int incrementValueChecked) {
        this.incrementValueChecked = incrementValueChecked;
    }

    /**
     * @return the minValue
     */
    public long getMinValue() {
        return minValue;
    }

}
