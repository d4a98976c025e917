/*
 * Integer codes: the first group is unit types stored in RTUnit.m_Type, and the second is block
 * types stored in the blocks' m_Type.
 */
package com.syrorio.rt.rteditor;

public class RTUnitTypes
{
    public static final int
        WORDUNIT = 1,
        PARAGRAPHBREAK = 2,
        ENDOFBLOCK = 3,
        IMAGEUNIT = 4,
        TABLEUNIT = 5,
        TAGUNIT = 6,
        CONTROLUNIT = 7,
        TOKENUNIT = 8,
        FRAMEUNIT = 9,
        TABUNIT = 10,
        RAWHTMLUNIT = 11,
        TAGUNIT_NOBR = 12,
        TAGUNIT_nNOBR = 13,
        LEADINGUNIT = 14,
        CUSTOMUNIT = 15,
        TABLELEADINGUNIT = 16,
        TABLETRAILINGUNIT = 17,
        SUBPAGEUNIT = 18,
        IMAGEMAPAREA = 19,
        TABLECELLUNIT = 20,
        NAMEDTEXT=21;
    /**
     * Block codes reuse the unit code values (5 is both TABLEUNIT and UNITBLOCK), so a value can
     * only be read correctly if you know whether it came from a unit or a block.
     */
    public static final int
        TEXTBLOCK = 1,
        TABLECELLBLOCK = 2,
        TABLEBLOCK = 3,
        IMAGEBLOCK = 4,
        UNITBLOCK = 5,
        LAYOUTBLOCK = 6,
        TABPANELBLOCK = 7,
        VIEWBLOCK=8;
}
