/*
 * Holds two kinds of public static data: int arrays of attribute ids named styleable_groupN, and
 * int fields named res_groupN_indexI whose value is a slot number in the array with the same N. An
 * index field only means something when read against the array of its own group, because the same
 * id sits at different slots in different arrays. None of the fields is final, so all readers
 * share the same field slots and array objects, and any code can reassign or overwrite them. No
 * method runs here; every value is set by a plain initializer when the class is first initialized.
 */
package app.ui.resources;

/**
 * Styleable attribute id arrays ({@code styleable_groupN}) and the indices of single attributes
 * within them ({@code res_groupN_indexI} points into {@code styleable_groupN}).
 */
public abstract class ResourceIds {
    /**
     * Each res_group20 field holds the number in its own name, and the 27 of them, 0 through 26,
     * cover every slot of styleable_group20, which has exactly 27 entries. For example
     * res_group20_index18 is 18 and selects 2130969200, the first entry after the run that ends at
     * 2130968684. These fields are not final, so they are not constant variables: callers read the
     * current value at run time instead of having it folded in when they compile, and they cannot
     * be used as switch case labels.
     */
    public static int res_group20_index0 = 0;
    /**
     * Slot 1 of styleable_group20 is 2130968658, so reading this index against any other group's
     * array would return an unrelated id without any error, since both sides are plain ints.
     */
    public static int res_group20_index1 = 1;
    public static int res_group20_index2 = 2;
    public static int res_group20_index3 = 3;
    public static int res_group20_index4 = 4;
    public static int res_group20_index5 = 5;
    public static int res_group20_index6 = 6;
    public static int res_group20_index7 = 7;
    public static int res_group20_index8 = 8;
    public static int res_group20_index9 = 9;
    public static int res_group20_index10 = 10;
    public static int res_group20_index11 = 11;
    public static int res_group20_index12 = 12;
    public static int res_group20_index13 = 13;
    public static int res_group20_index14 = 14;
    public static int res_group20_index15 = 15;
    public static int res_group20_index16 = 16;
    /**
     * Index 17 selects 2130968684, the last of the closely spaced run at the start of
     * styleable_group20; the next slot jumps to 2130969200.
     */
    public static int res_group20_index17 = 17;
    public static int res_group20_index18 = 18;
    public static int res_group20_index19 = 19;
    /**
     * Index 20 selects 2130969277 in styleable_group20.
     */
    public static int res_group20_index20 = 20;
    public static int res_group20_index21 = 21;
    public static int res_group20_index22 = 22;
    public static int res_group20_index23 = 23;
    public static int res_group20_index24 = 24;
    public static int res_group20_index25 = 25;
    /**
     * Index 26 is the last valid slot of styleable_group20; a value of 27 or more would throw
     * ArrayIndexOutOfBoundsException when used to index that 27-entry array.
     */
    public static int res_group20_index26 = 26;
    /**
     * From here on, fields of different groups are declared interleaved. Declaration order has no
     * effect, because each initializer is a literal and none reads another field. For group 30,
     * fields are declared for 0, 1, 3 to 37 and 39 to 41, against a 42-entry styleable_group30.
     * That leaves no field for slot 2, which holds 16842904, or for slot 38, which holds
     * 2130969703.
     */
    public static int res_group30_index9 = 9;
    /**
     * Group 21 has fields for slots 1 to 9 of its 10-entry array. Slot 0, which holds 16843065,
     * has no index field in this class.
     */
    public static int res_group21_index1 = 1;
    public static int res_group30_index10 = 10;
    public static int res_group21_index2 = 2;
    public static int res_group30_index11 = 11;
    public static int res_group21_index3 = 3;
    public static int res_group30_index12 = 12;
    /**
     * The nine res_group11 fields, 0 through 8, cover all nine entries of styleable_group11. Index
     * 3 selects 2130969013, the first entry after the three smaller ids at the front of that
     * array.
     */
    public static int res_group11_index0 = 0;
    public static int res_group21_index4 = 4;
    public static int res_group30_index13 = 13;
    public static int res_group11_index1 = 1;
    public static int res_group21_index5 = 5;
    public static int res_group30_index14 = 14;
    public static int res_group11_index2 = 2;
    public static int res_group21_index6 = 6;
    public static int res_group30_index15 = 15;
    public static int res_group11_index3 = 3;
    public static int res_group21_index7 = 7;
    public static int res_group30_index16 = 16;
    public static int res_group11_index4 = 4;
    public static int res_group21_index8 = 8;
    public static int res_group30_index17 = 17;
    public static int res_group11_index5 = 5;
    public static int res_group21_index9 = 9;
    public static int res_group30_index18 = 18;
    public static int res_group11_index6 = 6;
    public static int res_group30_index19 = 19;
    public static int res_group11_index7 = 7;
    public static int res_group30_index20 = 20;
    public static int res_group11_index8 = 8;
    public static int res_group30_index21 = 21;
    /**
     * Group 24 has fields for slots 0 to 21 and 23 of a 24-entry array. Slot 22 holds 2130969703
     * and has no field here. Index 21 selects 2130969695, the value just before it.
     */
    public static int res_group24_index0 = 0;
    public static int res_group30_index22 = 22;
    public static int res_group24_index1 = 1;
    public static int res_group30_index23 = 23;
    /**
     * The three res_group13 fields, 0 to 2, cover every entry of styleable_group13, which holds
     * three consecutive ids from 2130969349 to 2130969351.
     */
    public static int res_group13_index0 = 0;
    public static int res_group24_index2 = 2;
    public static int res_group30_index24 = 24;
    public static int res_group13_index1 = 1;
    public static int res_group24_index3 = 3;
    public static int res_group30_index25 = 25;
    public static int res_group13_index2 = 2;
    public static int res_group24_index4 = 4;
    public static int res_group30_index26 = 26;
    public static int res_group24_index5 = 5;
    public static int res_group30_index27 = 27;
    /**
     * Group 50 has fields for 0 to 7, 28 to 32, 35 and 36 of a 37-entry array. For example index
     * 28 selects 2130969188, while slots 33 and 34, holding 2130969695 and 2130969703, have no
     * field.
     */
    public static int res_group50_index28 = 28;
    /**
     * Group 75 has fields for 0 to 16 and 19 to 21 of its 22-entry array. Index 1 selects
     * 16843191, the second of the six smaller ids that open styleable_group75.
     */
    public static int res_group75_index1 = 1;
    /**
     * Group 79 has fields for 0 to 7, 11 and 12 of a 13-entry array. Index 6 selects 2130968776,
     * and index 11 selects 2130969775. Both ids also occur in other groups at different slots.
     */
    public static int res_group79_index6 = 6;
    /**
     * Group 133 has fields for 0 to 61 and 64 to 73 against a 74-entry array, so slots 62 and 63,
     * holding 2130969695 and 2130969703, have none. For example index 51 selects 2130969611, the
     * first entry after the run 2130969194 to 2130969197.
     */
    public static int res_group133_index51 = 51;
    public static int res_group24_index6 = 6;
    public static int res_group30_index28 = 28;
    public static int res_group50_index29 = 29;
    public static int res_group75_index2 = 2;
    public static int res_group79_index7 = 7;
    /**
     * Index 0 of group 133 selects 16842766, the smallest value in styleable_group133, whose
     * entries rise from first to last.
     */
    public static int res_group133_index0 = 0;
    public static int res_group133_index52 = 52;
    public static int res_group24_index7 = 7;
    public static int res_group30_index29 = 29;
    public static int res_group50_index30 = 30;
    public static int res_group75_index3 = 3;
    public static int res_group79_index11 = 11;
    public static int res_group133_index1 = 1;
    public static int res_group133_index53 = 53;
    public static int res_group24_index8 = 8;
    public static int res_group30_index30 = 30;
    public static int res_group50_index31 = 31;
    public static int res_group75_index4 = 4;
    public static int res_group79_index12 = 12;
    public static int res_group133_index2 = 2;
    public static int res_group133_index54 = 54;
    public static int res_group24_index9 = 9;
    public static int res_group30_index31 = 31;
    public static int res_group50_index32 = 32;
    public static int res_group75_index5 = 5;
    public static int res_group133_index3 = 3;
    public static int res_group133_index55 = 55;
    public static int res_group24_index10 = 10;
    public static int res_group30_index32 = 32;
    public static int res_group50_index35 = 35;
    public static int res_group75_index6 = 6;
    /**
     * Group 80 has fields for 0 to 4 and 6 to 10 of an 11-entry array. Slot 5, which holds
     * 2130968742, is the only slot without a field.
     */
    public static int res_group80_index0 = 0;
    public static int res_group133_index4 = 4;
    public static int res_group133_index56 = 56;
    public static int res_group24_index11 = 11;
    public static int res_group30_index33 = 33;
    public static int res_group50_index36 = 36;
    public static int res_group75_index7 = 7;
    public static int res_group80_index1 = 1;
    /**
     * The single res_group128 field selects the only entry of styleable_group128, 2130969994. The
     * same id is also the last entry of styleable_group80, at slot 10, and of styleable_group83,
     * at slot 1.
     */
    public static int res_group128_index0 = 0;
    public static int res_group133_index5 = 5;
    public static int res_group133_index57 = 57;
    public static int res_group24_index12 = 12;
    public static int res_group30_index34 = 34;
    public static int res_group75_index8 = 8;
    public static int res_group80_index2 = 2;
    public static int res_group133_index6 = 6;
    public static int res_group133_index58 = 58;
    public static int res_group24_index13 = 13;
    public static int res_group30_index35 = 35;
    /**
     * res_group51_index0 selects 2130968691, the only entry of styleable_group51. That id is also
     * slot 0 of the separate array styleable_group49.
     */
    public static int res_group51_index0 = 0;
    public static int res_group75_index9 = 9;
    public static int res_group80_index3 = 3;
    public static int res_group133_index7 = 7;
    public static int res_group133_index59 = 59;
    public static int res_group24_index14 = 14;
    public static int res_group30_index36 = 36;
    public static int res_group75_index10 = 10;
    public static int res_group80_index4 = 4;
    /**
     * The 27 res_group130 fields, 0 through 26, cover every entry of styleable_group130. Index 22
     * selects 2130969831, because the array skips 2130969830 between its slots 21 and 22.
     */
    public static int res_group130_index0 = 0;
    public static int res_group133_index8 = 8;
    public static int res_group133_index60 = 60;
    public static int res_group24_index15 = 15;
    public static int res_group30_index37 = 37;
    public static int res_group75_index11 = 11;
    public static int res_group80_index6 = 6;
    /**
     * The only entry of styleable_group108 is 2130969435. The same id sits at slot 1 of
     * styleable_group34, so res_group108_index0 and res_group34_index1 name the same id through
     * different arrays.
     */
    public static int res_group108_index0 = 0;
    public static int res_group130_index1 = 1;
    public static int res_group133_index9 = 9;
    public static int res_group133_index61 = 61;
    public static int res_group24_index16 = 16;
    public static int res_group30_index39 = 39;
    public static int res_group75_index12 = 12;
    public static int res_group80_index7 = 7;
    public static int res_group130_index2 = 2;
    public static int res_group133_index10 = 10;
    public static int res_group133_index64 = 64;
    public static int res_group24_index17 = 17;
    public static int res_group30_index40 = 40;
    public static int res_group75_index13 = 13;
    public static int res_group80_index8 = 8;
    public static int res_group130_index3 = 3;
    public static int res_group133_index11 = 11;
    public static int res_group133_index65 = 65;
    public static int res_group24_index18 = 18;
    public static int res_group30_index41 = 41;
    /**
     * Fields 0 to 2 cover all three entries of styleable_group55, which opens with two smaller ids
     * before 2130969142.
     */
    public static int res_group55_index0 = 0;
    public static int res_group75_index14 = 14;
    public static int res_group80_index9 = 9;
    public static int res_group130_index4 = 4;
    public static int res_group133_index12 = 12;
    public static int res_group133_index66 = 66;
    public static int res_group24_index19 = 19;
    public static int res_group55_index1 = 1;
    public static int res_group75_index15 = 15;
    public static int res_group80_index10 = 10;
    /**
     * Only slot 0 of the 12-entry styleable_group111 has an index field; it selects 16842948.
     */
    public static int res_group111_index0 = 0;
    public static int res_group130_index5 = 5;
    public static int res_group133_index13 = 13;
    public static int res_group133_index67 = 67;
    public static int res_group24_index20 = 20;
    public static int res_group55_index2 = 2;
    public static int res_group75_index16 = 16;
    public static int res_group130_index6 = 6;
    public static int res_group133_index14 = 14;
    public static int res_group133_index68 = 68;
    public static int res_group24_index21 = 21;
    /**
     * Fields 0 to 2 cover every entry of styleable_group32.
     */
    public static int res_group32_index0 = 0;
    public static int res_group75_index19 = 19;
    public static int res_group130_index7 = 7;
    public static int res_group133_index15 = 15;
    public static int res_group133_index69 = 69;
    public static int res_group24_index23 = 23;
    public static int res_group32_index1 = 1;
    public static int res_group75_index20 = 20;
    /**
     * Group 82 has fields for 0 to 3 of its five entries. Slot 4, which holds 2130969279, has
     * none.
     */
    public static int res_group82_index0 = 0;
    /**
     * The single field selects 2130968698, the only entry of styleable_group113.
     */
    public static int res_group113_index0 = 0;
    public static int res_group130_index8 = 8;
    public static int res_group133_index16 = 16;
    public static int res_group133_index70 = 70;
    public static int res_group32_index2 = 2;
    public static int res_group75_index21 = 21;
    public static int res_group82_index1 = 1;
    public static int res_group130_index9 = 9;
    public static int res_group133_index17 = 17;
    public static int res_group133_index71 = 71;
    public static int res_group82_index2 = 2;
    public static int res_group130_index10 = 10;
    public static int res_group133_index18 = 18;
    public static int res_group133_index72 = 72;
    /**
     * Both entries of styleable_group33 have fields here.
     */
    public static int res_group33_index0 = 0;
    /**
     * Fields 0 to 3 cover all four entries of styleable_group76. Index 0 selects 16842766, which
     * is also slot 0 of several other arrays, such as groups 50 and 133.
     */
    public static int res_group76_index0 = 0;
    public static int res_group82_index3 = 3;
    public static int res_group130_index11 = 11;
    public static int res_group133_index19 = 19;
    public static int res_group133_index73 = 73;
    /**
     * Only slot 3 of the 13-entry styleable_group27 has a field. It selects 2130968745, the entry
     * after 16843071, 16843072 and 2130968744.
     */
    public static int res_group27_index3 = 3;
    public static int res_group33_index1 = 1;
    public static int res_group76_index1 = 1;
    /**
     * Fields 0 to 9 cover every entry of styleable_group116. Index 5 selects 2130968931, because
     * the array skips 2130968930.
     */
    public static int res_group116_index0 = 0;
    public static int res_group130_index12 = 12;
    public static int res_group133_index20 = 20;
    public static int res_group76_index2 = 2;
    /**
     * Both entries of styleable_group83 have fields; index 1 selects 2130969994.
     */
    public static int res_group83_index0 = 0;
    public static int res_group116_index1 = 1;
    public static int res_group130_index13 = 13;
    public static int res_group133_index21 = 21;
    /**
     * Fields 0 to 2 cover the three entries of styleable_group134.
     */
    public static int res_group134_index0 = 0;
    /**
     * Only slot 0 of the 11-entry styleable_group28 has a field.
     */
    public static int res_group28_index0 = 0;
    /**
     * Fields 0 to 2 cover the three entries of styleable_group34.
     */
    public static int res_group34_index0 = 0;
    public static int res_group76_index3 = 3;
    public static int res_group83_index1 = 1;
    public static int res_group116_index2 = 2;
    public static int res_group130_index14 = 14;
    public static int res_group133_index22 = 22;
    public static int res_group134_index1 = 1;
    public static int res_group34_index1 = 1;
    public static int res_group116_index3 = 3;
    public static int res_group130_index15 = 15;
    public static int res_group133_index23 = 23;
    public static int res_group134_index2 = 2;
    public static int res_group34_index2 = 2;
    /**
     * Group 77 has fields for 1 to 5 and 7 to 10 of an 11-entry array. Neither slot 0, holding
     * 16843277, nor slot 6, holding 2130969574, has one.
     */
    public static int res_group77_index1 = 1;
    /**
     * Both entries of styleable_group84 have fields.
     */
    public static int res_group84_index0 = 0;
    public static int res_group116_index4 = 4;
    public static int res_group130_index16 = 16;
    public static int res_group133_index24 = 24;
    /**
     * These are the low group 30 slots. Because every field here is an independent literal,
     * declaring them after the higher ones changes nothing at class initialization.
     */
    public static int res_group30_index0 = 0;
    public static int res_group77_index2 = 2;
    public static int res_group84_index1 = 1;
    public static int res_group116_index5 = 5;
    public static int res_group130_index17 = 17;
    public static int res_group133_index25 = 25;
    public static int res_group30_index1 = 1;
    public static int res_group77_index3 = 3;
    public static int res_group116_index6 = 6;
    public static int res_group130_index18 = 18;
    public static int res_group133_index26 = 26;
    public static int res_group30_index3 = 3;
    public static int res_group77_index4 = 4;
    public static int res_group116_index7 = 7;
    public static int res_group130_index19 = 19;
    public static int res_group133_index27 = 27;
    public static int res_group30_index4 = 4;
    public static int res_group77_index5 = 5;
    /**
     * Fields 0 to 2 cover all of styleable_group86.
     */
    public static int res_group86_index0 = 0;
    public static int res_group116_index8 = 8;
    public static int res_group130_index20 = 20;
    public static int res_group133_index28 = 28;
    public static int res_group30_index5 = 5;
    public static int res_group77_index7 = 7;
    public static int res_group86_index1 = 1;
    public static int res_group116_index9 = 9;
    public static int res_group130_index21 = 21;
    public static int res_group133_index29 = 29;
    public static int res_group30_index6 = 6;
    /**
     * Fields 0 to 2 cover all three entries of styleable_group70.
     */
    public static int res_group70_index0 = 0;
    public static int res_group77_index8 = 8;
    public static int res_group86_index2 = 2;
    public static int res_group130_index22 = 22;
    public static int res_group133_index30 = 30;
    public static int res_group30_index7 = 7;
    public static int res_group70_index1 = 1;
    public static int res_group77_index9 = 9;
    public static int res_group130_index23 = 23;
    public static int res_group133_index31 = 31;
    public static int res_group30_index8 = 8;
    public static int res_group70_index2 = 2;
    public static int res_group77_index10 = 10;
    /**
     * Group 87 uses the same three index values as group 86 because both arrays have three
     * entries. The two arrays differ only at slot 0 and share slots 1 and 2.
     */
    public static int res_group87_index0 = 0;
    /**
     * Group 118 has fields for 2 to 6 of its eight entries. Index 2 selects 16843840, the third of
     * the three smaller ids at the front.
     */
    public static int res_group118_index2 = 2;
    public static int res_group130_index24 = 24;
    public static int res_group133_index32 = 32;
    public static int res_group87_index1 = 1;
    public static int res_group118_index3 = 3;
    public static int res_group130_index25 = 25;
    public static int res_group133_index33 = 33;
    /**
     * Fields 0 to 9 cover every entry of styleable_group78.
     */
    public static int res_group78_index0 = 0;
    public static int res_group87_index2 = 2;
    public static int res_group118_index4 = 4;
    public static int res_group130_index26 = 26;
    public static int res_group133_index34 = 34;
    /**
     * Fields 0 to 4 cover all five entries of styleable_group72.
     */
    public static int res_group72_index0 = 0;
    public static int res_group78_index1 = 1;
    public static int res_group118_index5 = 5;
    public static int res_group133_index35 = 35;
    public static int res_group72_index1 = 1;
    public static int res_group78_index2 = 2;
    public static int res_group118_index6 = 6;
    /**
     * Group 131 has fields for 0 to 10, 12 and 14 of a 16-entry array. Slots 11, 13 and 15 have
     * none.
     */
    public static int res_group131_index0 = 0;
    public static int res_group133_index36 = 36;
    public static int res_group72_index2 = 2;
    public static int res_group78_index3 = 3;
    /**
     * Fields 0 to 4 cover all five entries of styleable_group89.
     */
    public static int res_group89_index0 = 0;
    public static int res_group131_index1 = 1;
    public static int res_group133_index37 = 37;
    public static int res_group72_index3 = 3;
    public static int res_group78_index4 = 4;
    public static int res_group89_index1 = 1;
    public static int res_group131_index2 = 2;
    public static int res_group133_index38 = 38;
    public static int res_group72_index4 = 4;
    public static int res_group78_index5 = 5;
    public static int res_group89_index2 = 2;
    public static int res_group131_index3 = 3;
    public static int res_group133_index39 = 39;
    /**
     * Both entries of styleable_group49 have fields here.
     */
    public static int res_group49_index0 = 0;
    public static int res_group78_index6 = 6;
    public static int res_group89_index3 = 3;
    /**
     * Fields 0 to 9 cover every entry of styleable_group121.
     */
    public static int res_group121_index0 = 0;
    public static int res_group131_index4 = 4;
    public static int res_group133_index40 = 40;
    public static int res_group49_index1 = 1;
    public static int res_group78_index7 = 7;
    public static int res_group89_index4 = 4;
    public static int res_group121_index1 = 1;
    public static int res_group131_index5 = 5;
    public static int res_group133_index41 = 41;
    /**
     * Fields 0 to 6 cover all seven entries of styleable_group74.
     */
    public static int res_group74_index0 = 0;
    public static int res_group78_index8 = 8;
    public static int res_group121_index2 = 2;
    public static int res_group131_index6 = 6;
    public static int res_group133_index42 = 42;
    public static int res_group50_index0 = 0;
    public static int res_group74_index1 = 1;
    public static int res_group78_index9 = 9;
    public static int res_group121_index3 = 3;
    public static int res_group131_index7 = 7;
    public static int res_group133_index43 = 43;
    public static int res_group50_index1 = 1;
    public static int res_group74_index2 = 2;
    public static int res_group121_index4 = 4;
    public static int res_group131_index8 = 8;
    public static int res_group133_index44 = 44;
    public static int res_group50_index2 = 2;
    public static int res_group74_index3 = 3;
    public static int res_group79_index0 = 0;
    public static int res_group121_index5 = 5;
    public static int res_group131_index9 = 9;
    public static int res_group133_index45 = 45;
    public static int res_group50_index3 = 3;
    public static int res_group74_index4 = 4;
    public static int res_group79_index1 = 1;
    public static int res_group121_index6 = 6;
    public static int res_group131_index10 = 10;
    public static int res_group133_index46 = 46;
    public static int res_group50_index4 = 4;
    public static int res_group74_index5 = 5;
    public static int res_group79_index2 = 2;
    public static int res_group121_index7 = 7;
    public static int res_group131_index12 = 12;
    public static int res_group133_index47 = 47;
    public static int res_group50_index5 = 5;
    public static int res_group74_index6 = 6;
    public static int res_group79_index3 = 3;
    public static int res_group121_index8 = 8;
    public static int res_group131_index14 = 14;
    public static int res_group133_index48 = 48;
    public static int res_group50_index6 = 6;
    public static int res_group79_index4 = 4;
    public static int res_group121_index9 = 9;
    public static int res_group133_index49 = 49;
    public static int res_group50_index7 = 7;
    /**
     * This field is the last group 75 slot declared; the fields for 1 to 21 appear much earlier.
     */
    public static int res_group75_index0 = 0;
    public static int res_group79_index5 = 5;
    /**
     * The single field selects 2130969892, the only entry of styleable_group132.
     */
    public static int res_group132_index0 = 0;
    public static int res_group133_index50 = 50;

    /**
     * The arrays start here. Each is a separate object created once when the class initializes.
     * Because these fields are not final and arrays are mutable, a write into any element is seen
     * by every later reader of the same field. This class declares no res_group1 index fields, so
     * slots of this 29-entry array are only reachable by literal position.
     */
    public static int[] styleable_group1 = {2130968657, 2130968664, 2130968665, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968956, 2130968976, 2130968977, 2130969013, 2130969181, 2130969190, 2130969198, 2130969199, 2130969203, 2130969222, 2130969247, 2130969377, 2130969569, 2130969637, 2130969644, 2130969645, 2130969783, 2130969787, 2130969937, 2130969951};
    /**
     * A one-entry array whose only slot is 0. Its id, 16842931, also opens styleable_group44,
     * styleable_group69 and styleable_group102.
     */
    public static int[] styleable_group2 = {16842931};
    public static int[] styleable_group3 = {16843071};
    /**
     * A zero-length array, so any index read throws ArrayIndexOutOfBoundsException, and a loop
     * over its elements runs zero times. No res_group4 fields are declared.
     */
    public static int[] styleable_group4 = new int[0];
    public static int[] styleable_group5 = {2130968657, 2130968664, 2130968821, 2130969181, 2130969787, 2130969951};
    public static int[] styleable_group6 = {2130969040, 2130969229};
    public static int[] styleable_group7 = {16842994, 2130968735, 2130968738, 2130969366, 2130969367, 2130969565, 2130969716, 2130969735};
    /**
     * Holds the same six ids, in the same order, as styleable_group124. The two initializers still
     * create two distinct arrays, so a change to one leaves the other unchanged.
     */
    public static int[] styleable_group8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] styleable_group9 = {16842960, 16843161};
    /**
     * 16843161 sits at slot 0 here but at slot 1 in styleable_group9. An index field from one
     * group therefore cannot be reused for the other.
     */
    public static int[] styleable_group10 = {16843161, 16843849, 16843850, 16843851};
    /**
     * Its three smaller ids come first, and res_group11_index3 to index8 select the six larger
     * ones.
     */
    public static int[] styleable_group11 = {16842964, 16843919, 16844096, 2130969013, 2130969041, 2130969353, 2130969354, 2130969355, 2130969773};
    public static int[] styleable_group12 = {2130969764, 2130969765, 2130969769, 2130969770};
    public static int[] styleable_group13 = {2130969349, 2130969350, 2130969351};
    /**
     * A second zero-length array with the same behaviour as styleable_group4. It is a different
     * object, so the two are not equal under reference comparison.
     */
    public static int[] styleable_group14 = new int[0];
    public static int[] styleable_group15 = {16843033, 2130969753, 2130969934, 2130969935};
    public static int[] styleable_group16 = {16843074, 2130969927, 2130969928, 2130969929};
    public static int[] styleable_group17 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static int[] styleable_group18 = {16842804, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653, 2130968993, 2130968994, 2130968995, 2130968996, 2130968998, 2130968999, 2130969000, 2130969001, 2130969017, 2130969093, 2130969129, 2130969138, 2130969278, 2130969358, 2130969842, 2130969897};
    /**
     * The longest single list among the early groups. This class declares no res_group19 index
     * fields, so a slot here has to be written as a literal position.
     */
    public static int[] styleable_group19 = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968615, 2130968622, 2130968623, 2130968624, 2130968625, 2130968647, 2130968707, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968740, 2130968741, 2130968768, 2130968779, 2130968834, 2130968835, 2130968836, 2130968838, 2130968839, 2130968840, 2130968841, 2130968866, 2130968868, 2130968890, 2130968921, 2130968973, 2130968974, 2130968975, 2130968979, 2130968984, 2130969006, 2130969007, 2130969010, 2130969011, 2130969012, 2130969198, 2130969216, 2130969362, 2130969363, 2130969364, 2130969365, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969597, 2130969598, 2130969599, 2130969636, 2130969638, 2130969652, 2130969654, 2130969655, 2130969656, 2130969688, 2130969689, 2130969690, 2130969691, 2130969745, 2130969746, 2130969806, 2130969865, 2130969867, 2130969868, 2130969869, 2130969871, 2130969872, 2130969873, 2130969874, 2130969885, 2130969886, 2130969954, 2130969955, 2130969957, 2130969958, 2130970000, 2130970015, 2130970016, 2130970017, 2130970018, 2130970019, 2130970020, 2130970021, 2130970022, 2130970023, 2130970024};
    /**
     * The 27 entries rise from first to last, and each one has a matching res_group20 field.
     */
    public static int[] styleable_group20 = {2130968645, 2130968658, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130969200, 2130969201, 2130969277, 2130969457, 2130969461, 2130969576, 2130969578, 2130969998, 2130969999};
    public static int[] styleable_group21 = {16843065, 2130969186, 2130969223, 2130969228, 2130969509, 2130969708, 2130969710, 2130969967, 2130969970, 2130969977};
    public static int[] styleable_group22 = {2130968621, 2130968666, 2130969013, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969191, 2130969466, 2130969568, 2130969589, 2130969591, 2130969592, 2130969666};
    public static int[] styleable_group23 = {16843072, 2130968896, 2130969241, 2130969695, 2130969703};
    /**
     * 2130969695 sits at slot 21 here, selected by res_group24_index21. In styleable_group30 the
     * same id sits at slot 37, which is why index fields are tied to one array.
     */
    public static int[] styleable_group24 = {16843039, 16843040, 16843840, 2130968666, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968699, 2130968700, 2130968701, 2130968702, 2130969175, 2130969404, 2130969405, 2130969406, 2130969589, 2130969591, 2130969592, 2130969596, 2130969695, 2130969703, 2130969707};
    public static int[] styleable_group25 = {2130968626};
    public static int[] styleable_group26 = {2130969651, 2130969706};
    public static int[] styleable_group27 = {16843071, 16843072, 2130968744, 2130968745, 2130968746, 2130968748, 2130968749, 2130968750, 2130968912, 2130968913, 2130968915, 2130968916, 2130968918};
    public static int[] styleable_group28 = {2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762};
    public static int[] styleable_group29 = {16843016, 2130968765, 2130968766, 2130968767};
    /**
     * The 42 entries rise from first to last: seven smaller ids, then 35 larger ones. 2130969695
     * is at slot 37, reachable through res_group30_index37.
     */
    public static int[] styleable_group30 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968771, 2130968772, 2130968776, 2130968777, 2130968780, 2130968781, 2130968782, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968795, 2130968796, 2130968797, 2130968799, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130969029, 2130969188, 2130969204, 2130969208, 2130969670, 2130969695, 2130969703, 2130969713, 2130969887, 2130969902};
    public static int[] styleable_group31 = {2130968770, 2130968791, 2130968792, 2130968793, 2130969692, 2130969736, 2130969737};
    public static int[] styleable_group32 = {2130969224, 2130969226, 2130969227};
    public static int[] styleable_group33 = {2130968810, 2130968813};
    public static int[] styleable_group34 = {2130968811, 2130969435, 2130969693};
    public static int[] styleable_group35 = {2130968825, 2130968826, 2130968827, 2130968919, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969058, 2130969140, 2130969460, 2130969677, 2130969679, 2130969774, 2130969937, 2130969939, 2130969940, 2130969947, 2130969950, 2130969953};
    public static int[] styleable_group36 = {2130969287, 2130969288};
    public static int[] styleable_group37 = {16843173, 16843551, 16844359, 2130968627, 2130969273};
    public static int[] styleable_group38 = {16843015, 2130968732, 2130968742, 2130968743};
    /**
     * Shares long runs with styleable_group40, styleable_group42 and styleable_group67, but at
     * shifted positions. For example 16843551 is slot 13 here and slot 15 in styleable_group42,
     * where two extra ids come before it.
     */
    public static int[] styleable_group39 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968630, 2130968633, 2130968688, 2130968689, 2130968690, 2130968764, 2130968901, 2130968902, 2130968992, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969177, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969347, 2130969352, 2130969559, 2130969560, 2130969617, 2130969626, 2130969634, 2130969646, 2130969647, 2130969648, 2130969980, 2130969982, 2130969984, 2130970006};
    /**
     * Overlaps styleable_group39 heavily, yet its leading ids differ, so the shared run starting
     * at 2130969289 begins at a different slot here than in styleable_group39.
     */
    public static int[] styleable_group40 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968688, 2130968689, 2130968690, 2130968764, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130968898, 2130968901, 2130968902, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969177, 2130969281, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969347, 2130969348, 2130969352};
    public static int[] styleable_group41 = {2130968904, 2130969630};
    /**
     * Inserts 16843189 and 16843190 after 16843072, which moves every later shared id two slots
     * further than in styleable_group39.
     */
    public static int[] styleable_group42 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968630, 2130968633, 2130968688, 2130968689, 2130968690, 2130968764, 2130968897, 2130968901, 2130968902, 2130968972, 2130968992, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969177, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969331, 2130969332, 2130969333, 2130969334, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969347, 2130969352, 2130969559, 2130969560, 2130969617, 2130969626, 2130969634, 2130969648, 2130969982, 2130969984};
    public static int[] styleable_group43 = {2130969272, 2130969772};
    public static int[] styleable_group44 = {16842931, 2130969284, 2130969285, 2130969286, 2130969335, 2130969345, 2130969346};
    public static int[] styleable_group45 = {2130968644, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968957, 2130968958, 2130968959, 2130969507};
    public static int[] styleable_group46 = {2130968639, 2130968640, 2130968685, 2130968833, 2130968997, 2130969144, 2130969744, 2130969908};
    public static int[] styleable_group47 = {2130969013};
    public static int[] styleable_group48 = {2130968824, 2130969013, 2130969051, 2130969052, 2130969188, 2130969713, 2130969727};
    public static int[] styleable_group49 = {2130968691, 2130968692};
    /**
     * 2130969695 is slot 33 here, between the entries selected by res_group50_index32 and index35,
     * and no index field points at it.
     */
    public static int[] styleable_group50 = {16842766, 2130968666, 2130968667, 2130968706, 2130969013, 2130969029, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969188, 2130969202, 2130969459, 2130969643, 2130969670, 2130969695, 2130969703, 2130969713, 2130969992};
    public static int[] styleable_group51 = {2130968691};
    public static int[] styleable_group52 = {2130969259, 2130969359};
    public static int[] styleable_group53 = {2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136};
    public static int[] styleable_group54 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969128, 2130969137, 2130969138, 2130969139, 2130969989};
    public static int[] styleable_group55 = {16843017, 16843264, 2130969142};
    /**
     * 16842961 is slot 2 here but slot 1 in styleable_group57, which lacks 16842960.
     */
    public static int[] styleable_group56 = {16842755, 16842960, 16842961};
    public static int[] styleable_group57 = {16842755, 16842961};
    public static int[] styleable_group58 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static int[] styleable_group59 = {16843173, 16844052};
    public static int[] styleable_group60 = {2130968629, 2130968703, 2130968725, 2130968920, 2130968943, 2130969217, 2130969218, 2130969219, 2130969220, 2130969587, 2130969672, 2130969673, 2130969674, 2130970008};
    public static int[] styleable_group61 = {2130969404, 2130969405, 2130969406, 2130969589, 2130969591, 2130969592, 2130969594, 2130969596};
    public static int[] styleable_group62 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968949, 2130969143, 2130969559, 2130969561, 2130969980, 2130969982, 2130969984};
    /**
     * Holds the same count of entries, 21, as styleable_group65, but its last five ids are
     * 2130970010 to 2130970014 rather than 2130970009 to 2130970013. Equal lengths do not mean
     * equal layouts.
     */
    public static int[] styleable_group63 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968949, 2130969143, 2130969559, 2130969561, 2130969982, 2130969984, 2130970010, 2130970011, 2130970012, 2130970013, 2130970014};
    public static int[] styleable_group64 = {2130968949, 2130968992, 2130969143, 2130969270, 2130969561, 2130969617, 2130969620, 2130969621, 2130969622, 2130969623, 2130969738, 2130969982};
    public static int[] styleable_group65 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968949, 2130969143, 2130969559, 2130969561, 2130969982, 2130969984, 2130970009, 2130970010, 2130970011, 2130970012, 2130970013};
    public static int[] styleable_group66 = {2130969143, 2130969561, 2130969562, 2130969563, 2130969579, 2130969581, 2130969582, 2130969986, 2130969987, 2130969988, 2130970002, 2130970003, 2130970004};
    public static int[] styleable_group67 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968688, 2130968689, 2130968690, 2130968764, 2130968901, 2130968902, 2130969177, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969347, 2130969352, 2130969458, 2130969463, 2130969508, 2130969512};
    public static int[] styleable_group68 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968977, 2130968982, 2130969464, 2130969711};
    public static int[] styleable_group69 = {16842931, 16842996, 16842997, 16843137};
    public static int[] styleable_group70 = {2130969221, 2130969225, 2130969976};
    public static int[] styleable_group71 = {16843436, 16843437};
    public static int[] styleable_group72 = {2130968659, 2130968660, 2130968661, 2130968662, 2130968666};
    public static int[] styleable_group73 = {2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412};
    public static int[] styleable_group74 = {16843296, 16843916, 2130969005, 2130969731, 2130969732, 2130969733, 2130969734};
    /**
     * The 22 entries open with six smaller ids; res_group75_index19 to index21 select the last
     * three, 2130969703, 2130969775 and 2130969776.
     */
    public static int[] styleable_group75 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968666, 2130968667, 2130968930, 2130969013, 2130969203, 2130969205, 2130969206, 2130969207, 2130969209, 2130969210, 2130969670, 2130969695, 2130969703, 2130969775, 2130969776, 2130969952};
    public static int[] styleable_group76 = {16842766, 2130968769, 2130969692, 2130969737};
    public static int[] styleable_group77 = {16843277, 2130968666, 2130968960, 2130968961, 2130968962, 2130968963, 2130969574, 2130969653, 2130970026, 2130970027, 2130970028};
    public static int[] styleable_group78 = {16843191, 16843192, 16843193, 16843194, 2130969238, 2130969252, 2130969253, 2130969260, 2130969261, 2130969266};
    public static int[] styleable_group79 = {16843237, 2130968747, 2130968771, 2130968773, 2130968774, 2130968775, 2130968776, 2130969670, 2130969695, 2130969703, 2130969766, 2130969775, 2130969776};
    /**
     * Has 11 entries; res_group80_index10 selects its last one, 2130969994.
     */
    public static int[] styleable_group80 = {16843015, 2130968732, 2130968734, 2130968736, 2130968737, 2130968742, 2130968763, 2130968778, 2130969030, 2130969037, 2130969994};
    public static int[] styleable_group81 = {2130969767, 2130969768};
    public static int[] styleable_group82 = {2130968978, 2130968980, 2130968981, 2130968983, 2130969279};
    public static int[] styleable_group83 = {2130968742, 2130969994};
    /**
     * Exactly the pair 2130969695 and 2130969703, which also appears as adjacent entries inside
     * many larger arrays, such as groups 24, 30, 50 and 133.
     */
    public static int[] styleable_group84 = {2130969695, 2130969703};
    public static int[] styleable_group85 = {2130969912, 2130969913, 2130969914, 2130969915, 2130969971, 2130969972, 2130969973};
    public static int[] styleable_group86 = {16843958, 16844159, 2130969358};
    /**
     * Shares slots 1 and 2 with styleable_group86, so res_group86_index1 and res_group87_index1
     * both select 16844159.
     */
    public static int[] styleable_group87 = {16842804, 16844159, 2130969358};
    public static int[] styleable_group88 = {2130968666, 2130968812, 2130969271};
    public static int[] styleable_group89 = {2130969378, 2130969380, 2130969568, 2130969784, 2130969938};
    public static int[] styleable_group90 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] styleable_group91 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968628, 2130968905, 2130969209, 2130969210, 2130969577, 2130969709, 2130969960};
    public static int[] styleable_group92 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969642, 2130969777};
    public static int[] styleable_group93 = {2130969513, 2130969514, 2130969515, 2130969516, 2130969517, 2130969518};
    public static int[] styleable_group94 = {2130968630, 2130968633, 2130968992, 2130969558, 2130969560, 2130969617, 2130969646, 2130969647, 2130969648, 2130969982};
    public static int[] styleable_group95 = {2130969580, 2130969583};
    public static int[] styleable_group96 = {2130968637, 2130968944, 2130969281, 2130969519, 2130969559, 2130969714};
    public static int[] styleable_group97 = {2130968964, 2130969282};
    public static int[] styleable_group98 = {2130969838, 2130969839, 2130969840};
    public static int[] styleable_group99 = {16843093, 16843097, 16843173, 2130969403, 2130969695};
    public static int[] styleable_group100 = {2130968614, 2130968666, 2130969013, 2130969235, 2130969236, 2130969243, 2130969244, 2130969248, 2130969249, 2130969251, 2130969263, 2130969264, 2130969265, 2130969266, 2130969276, 2130969465};
    public static int[] styleable_group101 = {2130969180, 2130969246, 2130969467, 2130969589, 2130969594, 2130969596, 2130969695, 2130969703};
    public static int[] styleable_group102 = {16842931, 16842964, 16842973, 16843039, 2130968709, 2130968980, 2130968981, 2130969003, 2130969013, 2130969180, 2130969236, 2130969240, 2130969242, 2130969243, 2130969244, 2130969245, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969262, 2130969264, 2130969266, 2130969267, 2130969465, 2130969695, 2130969703, 2130969778, 2130969779, 2130969780, 2130969781, 2130969961};
    public static int[] styleable_group103 = {2130968809, 2130969837};
    public static int[] styleable_group104 = {2130968646, 2130968989, 2130968990, 2130968991, 2130969356, 2130969454, 2130969462, 2130969564, 2130969572, 2130969585, 2130969671, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752, 2130969962, 2130969963, 2130969964};
    public static int[] styleable_group105 = {16843126, 16843465, 2130969586};
    public static int[] styleable_group106 = {2130969763};
    public static int[] styleable_group107 = {16842972, 16843551, 2130969323, 2130969559, 2130970006};
    /**
     * A one-entry array whose single id also appears as slot 1 of styleable_group34.
     */
    public static int[] styleable_group108 = {2130969435};
    public static int[] styleable_group109 = {2130969510, 2130969997};
    public static int[] styleable_group110 = {2130969588, 2130969595};
    public static int[] styleable_group111 = {16842948, 16842987, 16842993, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969283, 2130969669, 2130969743, 2130969754};
    public static int[] styleable_group112 = {2130969230};
    public static int[] styleable_group113 = {2130968698};
    public static int[] styleable_group114 = {16842804, 16843087, 16843088, 2130968666, 2130968965, 2130968967, 2130969013, 2130969141, 2130969189, 2130969568, 2130969775, 2130969776, 2130969936};
    public static int[] styleable_group115 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968631, 2130968632, 2130968648, 2130968656, 2130968666, 2130968814, 2130968895, 2130968966, 2130969176, 2130969180, 2130969189, 2130969211, 2130969280, 2130969649, 2130969650, 2130969685, 2130969686, 2130969687, 2130969782, 2130969791, 2130969993, 2130970007};
    public static int[] styleable_group116 = {2130968925, 2130968926, 2130968927, 2130968928, 2130968929, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935};
    public static int[] styleable_group117 = {2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130969695, 2130969703, 2130969775, 2130969776};
    public static int[] styleable_group118 = {16843039, 16843040, 16843840, 2130968666, 2130968693, 2130968924, 2130969695, 2130969703};
    public static int[] styleable_group119 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969178, 2130969179, 2130969274, 2130969275, 2130969511, 2130969909, 2130969910, 2130969911, 2130969916, 2130969917, 2130969918, 2130969922, 2130969923, 2130969924, 2130969925, 2130969926, 2130969930, 2130969931, 2130969932, 2130969967, 2130969968, 2130969969, 2130969974, 2130969975, 2130969976};
    public static int[] styleable_group120 = {2130969740, 2130969741, 2130969742};
    public static int[] styleable_group121 = {16843039, 2130968612, 2130968634, 2130968663, 2130968666, 2130968667, 2130969013, 2130969455, 2130969695, 2130969703};
    public static int[] styleable_group122 = {16842930, 16843126, 16843131, 16843362, 2130969637};
    public static int[] styleable_group123 = {16842960, 2130968903};
    /**
     * Has the same contents as styleable_group8 but is a separate array object, so the two never
     * share element writes.
     */
    public static int[] styleable_group124 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] styleable_group125 = {16843161};
    public static int[] styleable_group126 = {2130968968};
    public static int[] styleable_group127 = {16843044, 16843045, 16843074, 2130969715, 2130969747, 2130969804, 2130969805, 2130969807, 2130969919, 2130969920, 2130969921, 2130969966, 2130969978, 2130969979};
    /**
     * A one-entry array; res_group128_index0 is its only valid index.
     */
    public static int[] styleable_group128 = {2130969994};
    public static int[] styleable_group129 = {16842754, 16842994, 16843087};
    /**
     * The 27 entries run from 2130969808 to 2130969836 with three gaps, at 2130969830, 2130969833
     * and after 2130969829. Each slot still has a res_group130 field, so the gaps only shift
     * values, not slot numbers.
     */
    public static int[] styleable_group130 = {2130969808, 2130969809, 2130969810, 2130969811, 2130969812, 2130969813, 2130969814, 2130969815, 2130969816, 2130969817, 2130969818, 2130969819, 2130969820, 2130969821, 2130969822, 2130969823, 2130969824, 2130969825, 2130969826, 2130969827, 2130969828, 2130969829, 2130969831, 2130969832, 2130969834, 2130969835, 2130969836};
    public static int[] styleable_group131 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969129, 2130969138, 2130969842, 2130969897};
    public static int[] styleable_group132 = {2130969892};
    /**
     * The 74 entries rise from first to last and include 2130969695 and 2130969703 at slots 62 and
     * 63, the two slots without a res_group133 field.
     */
    public static int[] styleable_group133 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968945, 2130968946, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969038, 2130969039, 2130969042, 2130969182, 2130969183, 2130969184, 2130969185, 2130969194, 2130969195, 2130969196, 2130969197, 2130969611, 2130969612, 2130969613, 2130969614, 2130969615, 2130969627, 2130969628, 2130969629, 2130969639, 2130969640, 2130969641, 2130969695, 2130969703, 2130969756, 2130969757, 2130969758, 2130969759, 2130969760, 2130969761, 2130969762, 2130969788, 2130969789, 2130969790};
    public static int[] styleable_group134 = {16842804, 2130969027, 2130969028};
    public static int[] styleable_group135 = {16842927, 16843072, 2130968733, 2130968822, 2130968823, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130969377, 2130969379, 2130969456, 2130969465, 2130969566, 2130969567, 2130969637, 2130969783, 2130969785, 2130969786, 2130969937, 2130969941, 2130969942, 2130969943, 2130969944, 2130969945, 2130969946, 2130969948, 2130969949};
    /**
     * Has nine entries, but no res_group136 index fields are declared, so any read uses a literal
     * slot number.
     */
    public static int[] styleable_group136 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968666, 2130969712};
    public static int[] styleable_group137 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969980};
    public static int[] styleable_group138 = {16842960, 2130968654, 2130968899, 2130968900, 2130969008, 2130969282, 2130969556, 2130969617, 2130969755, 2130969981, 2130969983};
    public static int[] styleable_group139 = {2130968903, 2130969662, 2130969663, 2130969664, 2130969665};
    public static int[] styleable_group140 = {16842752, 16842970, 2130969590, 2130969593, 2130969907};
    public static int[] styleable_group141 = {16842964, 2130968666, 2130968667};
    /**
     * A one-entry array whose id, 16842948, is also slot 0 of styleable_group111.
     */
    public static int[] styleable_group142 = {16842948};
    /**
     * The last array in the class. It shares 16842960 and 16842994 with several earlier arrays, at
     * different slots.
     */
    public static int[] styleable_group143 = {16842960, 16842994, 16842995};
}
