/*
 * A post rule that matches a transaction when its amount passes a direction filter and the
 * amount's absolute value compares against the configured amount with the chosen operator.
 * toString builds a Dutch phrase from the direction, the operator and the amount formatted to
 * exactly two decimals. A new rule defaults to greater than or equal to, in both directions.
 */
package org.renratia.geld.domain;

import java.math.BigDecimal;
import java.text.NumberFormat;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Matches the transaction amount using a comparison operator.
 */
@Entity
@DiscriminatorValue("AMOUNT")
public class AmountRule extends PostRule {
    @Override
    public boolean matches(Transaction transaction) {
        BigDecimal transactionAmount = transaction.getAmount();
        // IN rejects zero and negatives while OUT rejects only positives, so a zero amount can
        // pass OUT and BOTH but never IN.
        if ((direction == Direction.IN) && (transactionAmount.compareTo(BigDecimal.ZERO) <= 0)) {
            return false;
        } else if ((direction == Direction.OUT) && (transactionAmount.compareTo(BigDecimal.ZERO) > 0)) {
            return false;
        }
        // Comparison is by magnitude: -25.00 against LARGER_THAN 20 becomes 25.00 and matches, so
        // an OUT rule can be written with a positive threshold.
        if (transactionAmount.compareTo(BigDecimal.ZERO) < 0) {
            transactionAmount = transactionAmount.negate();
        }
        switch (comparisonType) {
            case SMALLER_THAN:
                // compareTo ignores scale, so 20.0 and 20.00 count as EQUAL_TO where equals would
                // not.
                return transactionAmount.compareTo(amount) < 0;
            case SMALLER_THAN_OR_EQUAL_TO:
                return transactionAmount.compareTo(amount) <= 0;
            case EQUAL_TO:
                return transactionAmount.compareTo(amount) == 0;
            case LARGER_THAN_OR_EQUAL_TO:
                return transactionAmount.compareTo(amount) >= 0;
            case LARGER_THAN:
                return transactionAmount.compareTo(amount) > 0;
            // With all five constants handled above, this is reached only if a constant is added
            // to ComparisonType without a case here.
            default:
                throw new InternalError();
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Each enum constant appends its own phrase with a trailing space, so the formatted amount
        // follows directly; the enum labels are not reused here.
        switch (direction) {
            case IN:
                sb.append("Binnen komend bedrag ");
                break;
            case OUT:
                sb.append("Uitgaand bedrag ");
                break;
            case BOTH:
                sb.append("Bedrag ");
                break;
        }
        switch (comparisonType) {
            case SMALLER_THAN:
                sb.append("kleiner dan ");
                break;
            case SMALLER_THAN_OR_EQUAL_TO:
                sb.append("kleiner dan of gelijk aan ");
                break;
            case EQUAL_TO:
                sb.append("gelijk aan ");
                break;
            case LARGER_THAN_OR_EQUAL_TO:
                sb.append("groter dan of gelijk aan ");
                break;
            case LARGER_THAN:
                sb.append("groter dan ");
                break;
        }
        sb.append(NUMBER_FORMAT.format(amount));
        return sb.toString();
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public ComparisonType getComparisonType() {
        return comparisonType;
    }

    public void setComparisonType(ComparisonType comparisonType) {
        this.comparisonType = comparisonType;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    private BigDecimal amount;
    private ComparisonType comparisonType = ComparisonType.LARGER_THAN_OR_EQUAL_TO;
    private Direction direction = Direction.BOTH;
    
    /**
     * The label returned by toString is the operator's Dutch wording on its own, without the
     * direction or amount.
     */
    public static enum ComparisonType {
        SMALLER_THAN                ("kleiner dan"),
        SMALLER_THAN_OR_EQUAL_TO    ("kleiner dan of gelijk aan"),
        EQUAL_TO                    ("gelijk aan"),
        LARGER_THAN_OR_EQUAL_TO     ("groter dan of gelijk aan"),
        LARGER_THAN                 ("groter dan");
        private ComparisonType(String label) {
            this.label = label;
        }
        @Override
        public String toString() {
            return label;
        }
        private final transient String label;
    }
    
    public static enum Direction {
        IN      ("alleen binnen komend"),
        OUT     ("alleen uitgaand"),
        BOTH    ("binnen komend en uitgaand");
        private Direction(String label) {
            this.label = label;
        }
        @Override
        public String toString() {
            return label;
        }
        private final transient String label;
    }
    
    /**
     * Uses the default locale's grouping and decimal marks; with two fixed fraction digits, 1234.5
     * prints as 1,234.50 in an English locale.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();
    static {
        NUMBER_FORMAT.setMinimumFractionDigits(2);
        NUMBER_FORMAT.setMaximumFractionDigits(2);
    }
}
