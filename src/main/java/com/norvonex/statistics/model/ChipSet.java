/*
 * A mutable holder for one record: an id, a name, eighteen nullable Integer fields from c50
 * through cng500, two timestamps and a deleted flag. Each field has a plain getter and a setter
 * that stores the value with no checks. equals, hashCode and toString all read every field through
 * its getter, in declaration order. Equality and hashing therefore cover all twenty-three fields,
 * so a change to any field changes both.
 */
package com.norvonex.statistics.model;

import java.sql.Timestamp;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null until a
 * setter runs. The fields are package-private, so code in the same package can change them without
 * going through the setters.
 */
public class ChipSet {
    /**
     * id takes part in equals and hashCode like every other field. Two instances with null ids and
     * matching other fields are therefore equal.
     */
    Long id;
    String name;
    /**
     * Every Integer field may hold null, and equals treats null as different from zero. A value of
     * null here and 0 on the other instance makes the two unequal.
     */
    Integer c50;
    Integer c100;
    Integer c200;
    Integer c250;
    Integer c500;
    Integer c1000;
    Integer c2000;
    Integer c2500;
    Integer c5000;
    Integer c10000;
    Integer c20000;
    Integer c40000;
    Integer c50000;
    Integer c100000;
    Integer c200000;
    Integer c500000;
    Integer cng200;
    Integer cng500;

    /**
     * Both timestamps are compared with Timestamp.equals, which also checks the nanoseconds. Two
     * values that print the same to the millisecond can still differ.
     */
    Timestamp createdAt;
    Timestamp updatedAt;
    /**
     * A Boolean wrapper, so it can be null, true or false. Callers that unbox it, for example with
     * if (getDeleted()), throw NullPointerException while it is still null.
     */
    Boolean deleted;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getC50() {
        return c50;
    }

    public Integer getC100() {
        return c100;
    }

    public Integer getC200() {
        return c200;
    }

    public Integer getC250() {
        return c250;
    }

    public Integer getC500() {
        return c500;
    }

    public Integer getC1000() {
        return c1000;
    }

    public Integer getC2000() {
        return c2000;
    }

    public Integer getC2500() {
        return c2500;
    }

    public Integer getC5000() {
        return c5000;
    }

    public Integer getC10000() {
        return c10000;
    }

    public Integer getC20000() {
        return c20000;
    }

    public Integer getC40000() {
        return c40000;
    }

    public Integer getC50000() {
        return c50000;
    }

    public Integer getC100000() {
        return c100000;
    }

    public Integer getC200000() {
        return c200000;
    }

    public Integer getC500000() {
        return c500000;
    }

    public Integer getCng200() {
        return cng200;
    }

    public Integer getCng500() {
        return cng500;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public Timestamp getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Returns the wrapper unchanged, null included; no default of false is applied.
     */
    public Boolean getDeleted() {
        return deleted;
    }

    /**
     * Setters store the argument as given, including null, and nothing here checks ranges or
     * signs. Changing a field of an instance already held in a hash-based collection changes its
     * hashCode, so later lookups in that collection may not find it.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Accepts null and negative values alike; equals, hashCode and toString will reflect whatever
     * is stored.
     */
    public void setC50(Integer c50) {
        this.c50 = c50;
    }

    public void setC100(Integer c100) {
        this.c100 = c100;
    }

    public void setC200(Integer c200) {
        this.c200 = c200;
    }

    public void setC250(Integer c250) {
        this.c250 = c250;
    }

    public void setC500(Integer c500) {
        this.c500 = c500;
    }

    public void setC1000(Integer c1000) {
        this.c1000 = c1000;
    }

    public void setC2000(Integer c2000) {
        this.c2000 = c2000;
    }

    public void setC2500(Integer c2500) {
        this.c2500 = c2500;
    }

    public void setC5000(Integer c5000) {
        this.c5000 = c5000;
    }

    public void setC10000(Integer c10000) {
        this.c10000 = c10000;
    }

    public void setC20000(Integer c20000) {
        this.c20000 = c20000;
    }

    public void setC40000(Integer c40000) {
        this.c40000 = c40000;
    }

    public void setC50000(Integer c50000) {
        this.c50000 = c50000;
    }

    public void setC100000(Integer c100000) {
        this.c100000 = c100000;
    }

    public void setC200000(Integer c200000) {
        this.c200000 = c200000;
    }

    public void setC500000(Integer c500000) {
        this.c500000 = c500000;
    }

    public void setCng200(Integer cng200) {
        this.cng200 = cng200;
    }

    public void setCng500(Integer cng500) {
        this.cng500 = cng500;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Timestamp updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Passing null here puts the flag back into its unset state, which equals and hashCode treat
     * as distinct from false.
     */
    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public boolean equals(final Object o) {
        // Same reference: equal without reading any field.
        if (o == this) return true;
        // instanceof is false for null and for unrelated types, so equals(null) returns false
        // instead of throwing.
        if (!(o instanceof ChipSet)) return false;
        final ChipSet other = (ChipSet) o;
        // Asks the other object whether it accepts this one. A subclass that overrides canEqual to
        // require its own type makes both a.equals(b) and b.equals(a) false, which keeps equals
        // symmetric.
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Null-safe pattern repeated for each field: if this side is null, the other must also be
        // null; otherwise the values are compared with equals. The method returns false at the
        // first field that differs.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$c50 = this.getC50();
        final Object other$c50 = other.getC50();
        if (this$c50 == null ? other$c50 != null : !this$c50.equals(other$c50)) return false;
        final Object this$c100 = this.getC100();
        final Object other$c100 = other.getC100();
        if (this$c100 == null ? other$c100 != null : !this$c100.equals(other$c100)) return false;
        final Object this$c200 = this.getC200();
        final Object other$c200 = other.getC200();
        if (this$c200 == null ? other$c200 != null : !this$c200.equals(other$c200)) return false;
        final Object this$c250 = this.getC250();
        final Object other$c250 = other.getC250();
        if (this$c250 == null ? other$c250 != null : !this$c250.equals(other$c250)) return false;
        final Object this$c500 = this.getC500();
        final Object other$c500 = other.getC500();
        if (this$c500 == null ? other$c500 != null : !this$c500.equals(other$c500)) return false;
        final Object this$c1000 = this.getC1000();
        final Object other$c1000 = other.getC1000();
        if (this$c1000 == null ? other$c1000 != null : !this$c1000.equals(other$c1000)) return false;
        final Object this$c2000 = this.getC2000();
        final Object other$c2000 = other.getC2000();
        if (this$c2000 == null ? other$c2000 != null : !this$c2000.equals(other$c2000)) return false;
        final Object this$c2500 = this.getC2500();
        final Object other$c2500 = other.getC2500();
        if (this$c2500 == null ? other$c2500 != null : !this$c2500.equals(other$c2500)) return false;
        final Object this$c5000 = this.getC5000();
        final Object other$c5000 = other.getC5000();
        if (this$c5000 == null ? other$c5000 != null : !this$c5000.equals(other$c5000)) return false;
        final Object this$c10000 = this.getC10000();
        final Object other$c10000 = other.getC10000();
        if (this$c10000 == null ? other$c10000 != null : !this$c10000.equals(other$c10000)) return false;
        final Object this$c20000 = this.getC20000();
        final Object other$c20000 = other.getC20000();
        if (this$c20000 == null ? other$c20000 != null : !this$c20000.equals(other$c20000)) return false;
        final Object this$c40000 = this.getC40000();
        final Object other$c40000 = other.getC40000();
        if (this$c40000 == null ? other$c40000 != null : !this$c40000.equals(other$c40000)) return false;
        final Object this$c50000 = this.getC50000();
        final Object other$c50000 = other.getC50000();
        if (this$c50000 == null ? other$c50000 != null : !this$c50000.equals(other$c50000)) return false;
        final Object this$c100000 = this.getC100000();
        final Object other$c100000 = other.getC100000();
        if (this$c100000 == null ? other$c100000 != null : !this$c100000.equals(other$c100000)) return false;
        final Object this$c200000 = this.getC200000();
        final Object other$c200000 = other.getC200000();
        if (this$c200000 == null ? other$c200000 != null : !this$c200000.equals(other$c200000)) return false;
        final Object this$c500000 = this.getC500000();
        final Object other$c500000 = other.getC500000();
        if (this$c500000 == null ? other$c500000 != null : !this$c500000.equals(other$c500000)) return false;
        final Object this$cng200 = this.getCng200();
        final Object other$cng200 = other.getCng200();
        if (this$cng200 == null ? other$cng200 != null : !this$cng200.equals(other$cng200)) return false;
        final Object this$cng500 = this.getCng500();
        final Object other$cng500 = other.getCng500();
        if (this$cng500 == null ? other$cng500 != null : !this$cng500.equals(other$cng500)) return false;
        final Object this$createdAt = this.getCreatedAt();
        final Object other$createdAt = other.getCreatedAt();
        // Timestamp.equals(Object) returns false for an argument that is not a Timestamp, so a
        // plain java.util.Date stored through a subclass would never match here.
        if (this$createdAt == null ? other$createdAt != null : !this$createdAt.equals(other$createdAt)) return false;
        final Object this$updatedAt = this.getUpdatedAt();
        final Object other$updatedAt = other.getUpdatedAt();
        if (this$updatedAt == null ? other$updatedAt != null : !this$updatedAt.equals(other$updatedAt)) return false;
        final Object this$deleted = this.getDeleted();
        final Object other$deleted = other.getDeleted();
        // Same null-safe check for the flag: null matches only null, and Boolean.TRUE matches only
        // TRUE.
        if (this$deleted == null ? other$deleted != null : !this$deleted.equals(other$deleted)) return false;
        // Reached only when all twenty-three fields matched.
        return true;
    }

    /**
     * Returns true for any ChipSet, subclasses included. A subclass that adds fields to equals
     * should override this, or mixed comparisons may disagree depending on which side calls
     * equals.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ChipSet;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field multiplies by 59 and adds that field's hash, with 43
        // standing in for null. Example: id = 1L gives 1*59 + 1 = 60; a null name then gives 60*59
        // + 43 = 3583. Overflow wraps silently, as int arithmetic does.
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        // The fields are hashed in the same order equals compares them. Equal instances therefore
        // always produce the same hash.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $c50 = this.getC50();
        result = result * PRIME + ($c50 == null ? 43 : $c50.hashCode());
        final Object $c100 = this.getC100();
        result = result * PRIME + ($c100 == null ? 43 : $c100.hashCode());
        final Object $c200 = this.getC200();
        result = result * PRIME + ($c200 == null ? 43 : $c200.hashCode());
        final Object $c250 = this.getC250();
        result = result * PRIME + ($c250 == null ? 43 : $c250.hashCode());
        final Object $c500 = this.getC500();
        result = result * PRIME + ($c500 == null ? 43 : $c500.hashCode());
        final Object $c1000 = this.getC1000();
        result = result * PRIME + ($c1000 == null ? 43 : $c1000.hashCode());
        final Object $c2000 = this.getC2000();
        result = result * PRIME + ($c2000 == null ? 43 : $c2000.hashCode());
        final Object $c2500 = this.getC2500();
        result = result * PRIME + ($c2500 == null ? 43 : $c2500.hashCode());
        final Object $c5000 = this.getC5000();
        result = result * PRIME + ($c5000 == null ? 43 : $c5000.hashCode());
        final Object $c10000 = this.getC10000();
        result = result * PRIME + ($c10000 == null ? 43 : $c10000.hashCode());
        final Object $c20000 = this.getC20000();
        result = result * PRIME + ($c20000 == null ? 43 : $c20000.hashCode());
        final Object $c40000 = this.getC40000();
        result = result * PRIME + ($c40000 == null ? 43 : $c40000.hashCode());
        final Object $c50000 = this.getC50000();
        result = result * PRIME + ($c50000 == null ? 43 : $c50000.hashCode());
        final Object $c100000 = this.getC100000();
        result = result * PRIME + ($c100000 == null ? 43 : $c100000.hashCode());
        final Object $c200000 = this.getC200000();
        result = result * PRIME + ($c200000 == null ? 43 : $c200000.hashCode());
        final Object $c500000 = this.getC500000();
        result = result * PRIME + ($c500000 == null ? 43 : $c500000.hashCode());
        final Object $cng200 = this.getCng200();
        result = result * PRIME + ($cng200 == null ? 43 : $cng200.hashCode());
        final Object $cng500 = this.getCng500();
        result = result * PRIME + ($cng500 == null ? 43 : $cng500.hashCode());
        final Object $createdAt = this.getCreatedAt();
        // Timestamp.hashCode comes from the inherited Date hash and ignores nanoseconds. Two
        // timestamps that differ only in nanos hash alike but are still unequal.
        result = result * PRIME + ($createdAt == null ? 43 : $createdAt.hashCode());
        final Object $updatedAt = this.getUpdatedAt();
        result = result * PRIME + ($updatedAt == null ? 43 : $updatedAt.hashCode());
        final Object $deleted = this.getDeleted();
        // Boolean hashes to 1231 for true and 1237 for false, and null adds 43, so each of the
        // three states gives a different final term.
        result = result * PRIME + ($deleted == null ? 43 : $deleted.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation, which renders each null field as the word null.
        // Every field appears in declaration order, with timestamps in Timestamp.toString format.
        return "ChipSet(id=" + this.getId() + ", name=" + this.getName() + ", c50=" + this.getC50() + ", c100=" + this.getC100() + ", c200=" + this.getC200() + ", c250=" + this.getC250() + ", c500=" + this.getC500() + ", c1000=" + this.getC1000() + ", c2000=" + this.getC2000() + ", c2500=" + this.getC2500() + ", c5000=" + this.getC5000() + ", c10000=" + this.getC10000() + ", c20000=" + this.getC20000() + ", c40000=" + this.getC40000() + ", c50000=" + this.getC50000() + ", c100000=" + this.getC100000() + ", c200000=" + this.getC200000() + ", c500000=" + this.getC500000() + ", cng200=" + this.getCng200() + ", cng500=" + this.getCng500() + ", createdAt=" + this.getCreatedAt() + ", updatedAt=" + this.getUpdatedAt() + ", deleted=" + this.getDeleted() + ")";
    }
}
