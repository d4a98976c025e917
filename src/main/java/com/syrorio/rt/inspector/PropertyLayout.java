/*
 * Turns inspector metadata into tree-view formats. createBandFormat reads one row's metadata and
 * counts its visible columns per pane. It then lays out an indent spacer, an optional empty left
 * pane, one or more editing columns per property, and a trailing filler that pads the band to
 * LEFT_WIDTH + RIGHT_WIDTH + 5. createColumnFormats picks each column's kind from the semantic
 * data type, or from the Java class when none is given; createFormColumn packs popup and form
 * settings into user data, and createBeanColumnFormat wraps JavaBeans property editors.
 * createAgoViewFormat builds the separate view format that holds the category band. Two lazily
 * built static caches, the true-radio width and a font-name data store, are shared by all callers.
 */
package com.syrorio.rt.inspector;

import com.syrorio.rt.atlas.AtImageHelper;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoColumnBase;
import com.syrorio.rt.tview.AgoColumnButtonCheck;
import com.syrorio.rt.tview.AgoColumnButtonRadio;
import com.syrorio.rt.tview.AgoColumnColorPicker;
import com.syrorio.rt.tview.AgoColumnComboBox;
import com.syrorio.rt.tview.AgoColumnForm;
import com.syrorio.rt.tview.AgoColumnHierarchy;
import com.syrorio.rt.tview.AgoColumnIntegerSpinnerField;
import com.syrorio.rt.tview.AgoColumnSpacer;
import com.syrorio.rt.tview.AgoColumnText;
import com.syrorio.rt.tview.AgoColumnTextArea;
import com.syrorio.rt.tview.AgoColumnTextEditor;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.tview.TViewValueDescConstant;
import com.syrorio.rt.tview.TViewValueDescProperty;
import com.syrorio.rt.tview.TViewValueDescPropertyTranslated;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.TableTranslation;
import com.syrorio.rt.util.TreeDataStore;

import java.awt.Image;
import java.awt.Toolkit;
import java.beans.PropertyEditorManager;
import java.util.Hashtable;

/**
 * Used only through static members; the only mutable state is the two lazily filled static caches
 * further down.
 */
public class PropertyLayout {

    /** @param     bandMeta is the row's metadata. */
    public static AgoBandFormat createBandFormat (AgMetaData bandMeta, int bandNumber, int level, ClassLoader loader) {
        // The band name is PROPERTY_BAND_PREFIX plus bandNumber, so bandNumber 3 gives
        // "PropertyBand3" and each row shape gets a band of its own.
        AgoBandFormat bandformat = new AgoBandFormat(PROPERTY_BAND_PREFIX + bandNumber);
        bandformat.setTransparent(true);
        bandformat.setUseFixedRowHeight(true);
        bandformat.setColumnSpacer(0);

        // Size sets the row height and the gap below it: Thin is 14 and 1, Spacer is 6 and 1, Fat
        // is 100 and 1, and a missing or unknown size gives 20 with a gap of 6.
        String size = bandMeta.getStringValue("Size", null);
        if (SIZE_THIN.equals(size)) {
            bandformat.setFixedRowHeight(14);
            bandformat.setInterRowSpacer(1);
        } else if (SIZE_SPACER.equals(size)) {
            bandformat.setFixedRowHeight(6);
            bandformat.setInterRowSpacer(1);
        } else if (SIZE_FAT.equals(size)) {
            bandformat.setFixedRowHeight(100);
            bandformat.setInterRowSpacer(1);
        } else {
            bandformat.setFixedRowHeight(20);
            bandformat.setInterRowSpacer(6);
        }

        // Count the visible columns in each pane.
        int leftCount = 0;
        int rightCount = 0;
        int fullWidthCount = 0;
        // This first pass only counts, so that the second pass can share a pane's width among the
        // columns that give no Width of their own; it skips the same hidden and punted columns as
        // the second pass.
        for (AgMetaData column = bandMeta.getFirstChild(); column != null; column = column.getNextMetaData()) {
            // Check visibility metadata
            if (column.getBooleanValue("Visibility", true) == false || column.getBooleanValue("Punt", false))
                continue;
            String layout = column.getStringValue("Layout", null);
            if ("LeftPane".equals(layout))
                leftCount++;
            else if ("RightPane".equals(layout))
                rightCount++;
            else if ("FullWidth".equals(layout))
                fullWidthCount++;
        }
        // FullWidth defaults are computed across both panes, so a band that also had pane columns
        // would overrun its width; the assertion rejects that mix.
        Assert.isTrue(fullWidthCount == 0 || (leftCount == 0 && rightCount == 0), "Bad layout (can't combing fullwidth with leftpane or rightpane)");

        // The indentation spacer always comes first, and its width is taken out of the left pane
        // when default widths are computed below.
        int spacerWidth = addSpacer(bandformat, level);
        int totalWidth = spacerWidth;
        // When only right-pane columns exist, padding fills the rest of the left pane so the right
        // columns still start at LEFT_WIDTH. For example, if LEFT_WIDTH were 150 and the spacer
        // 25, the pad would be 125 and the running total 150.
        if (leftCount == 0 && rightCount > 0) {
            addEmptyLeftPane(bandformat, LEFT_WIDTH - spacerWidth);
            totalWidth = LEFT_WIDTH;
        }
        // columnNumber counts only visible columns, starting at 1, and names the row properties
        // ValueN and ListN, so a hidden column does not use up a number.
        int columnNumber = 1;
        for (AgMetaData column = bandMeta.getFirstChild(); column != null; column = column.getNextMetaData()) {
            // Check visibility metadata
            if (column.getBooleanValue("Visibility", true) == false || column.getBooleanValue("Punt", false))
                continue;

            // Some semantic data types require multiple columns Like "True | Spacer | False"
            AgoColumnBase[] columnformats = createColumnFormats(column, columnNumber, loader);
            String layout = column.getStringValue("Layout", null);
            // A Width of -1, or no Width at all, asks for a default. A column whose Layout matches
            // none of the three panes keeps -1 as its width.
            int width = column.getIntValue("Width", -1);
            int margin = column.getIntValue("Margin", 0);
            if (width < 0) { // Compute default width if not entered.
                if ("FullWidth".equals(layout)) {
                    // The count divided by here is never zero, because the column being sized is
                    // itself one of the counted ones; integer division drops the remainder.
                    width = (LEFT_WIDTH + RIGHT_WIDTH - spacerWidth) / fullWidthCount - margin;
                } else if ("LeftPane".equals(layout)) {
                    // The spacer sits in the left pane, so its width is subtracted here. For
                    // example, with LEFT_WIDTH 150, a spacer of 25, two left columns and a margin
                    // of 5, the result is (150 - 25) / 2 - 5 = 57 for each column.
                    width = (LEFT_WIDTH - spacerWidth) / leftCount - margin;
                } else if ("RightPane".equals(layout)) {
                    // No spacer width is subtracted here, because the indent lives only in the
                    // left pane.
                    width = RIGHT_WIDTH / rightCount - margin;
                }
            }
            // The total grows by the declared or computed width, so the final filler is measured
            // from the layout the columns actually ask for.
            totalWidth += width;
            appendColumnFormats(bandformat, columnformats, width, column);
            columnNumber++;
            // The margin becomes a separate spacer after the column and counts toward the total,
            // matching the margin that the default width subtracted.
            if (margin > 0) {
                AgoColumnSpacer spacer = new AgoColumnSpacer();
                spacer.setWidth(margin);
                bandformat.appendColumnFormat(spacer);
                totalWidth += margin;
            }
        }
        AgoColumnSpacer spacer = new AgoColumnSpacer();
        // The filler brings every band to the same overall width. For example, with LEFT_WIDTH
        // 150, RIGHT_WIDTH 200 and 330 pixels used, the filler is 150 + 200 - 330 + 5 = 25.
        spacer.setWidth(LEFT_WIDTH + RIGHT_WIDTH - totalWidth + 5);
        bandformat.appendColumnFormat(spacer);
        return bandformat;
    }

    /**
     * Splits one property's width among its sub-columns: every sub-column but the last keeps its
     * own preset width, and the last gets whatever remains. For a Boolean with a total of 120 and
     * a true radio 40 wide, the false radio gets 80.
     */
    private static void appendColumnFormats (AgoBandFormat bandformat, AgoColumnBase[] columnformats, int totalWidth, AgMetaData column) {
        // Append the column format for the property field
        int w = 0;
        for (int i = 0; i < columnformats.length; i++) {
            // Each sub-column gets its own state descriptor, read from the row property named
            // _STATE_ followed by the column's Storage value.
            TViewValueDescProperty stateValueDesc = new TViewValueDescProperty("_STATE_" + column.getStringValue("Storage"));
            columnformats[i].setStateValueDesc(stateValueDesc);
            if (i < columnformats.length -1)
                w += columnformats[i].getWidth();
            else
                columnformats[i].setWidth(totalWidth - w);
            bandformat.appendColumnFormat(columnformats[i]);
        }
    }

    /**
     * Returns an array because a Boolean needs two columns while every other type needs one; the
     * storage property is always ValueN for the column's number.
     */
    private static AgoColumnBase[] createColumnFormats (AgMetaData column, int columnNumber, ClassLoader loader) {
        // Create an appropriate ColumnFormat
        String semanticType = column.getStringValue("SemanticDataType", null);
        String javaClass = column.getStringValue("JavaClass");
        if (semanticType == null) {
            // With no SemanticDataType, the type is derived from JavaClass, so a plain Java
            // property still reaches one of the branches in createColumnFormat.
            semanticType = PropertyDataStore.javaClassToSemanticType(javaClass);
        }
        TViewValueDescProperty storageValueDesc = new TViewValueDescProperty("Value" + columnNumber);
        String msg = column.getStringValue("Msg");
        TViewValueDescConstant msgValueDesc = new TViewValueDescConstant(msg);
        // Boolean is decided before the single-column path, so a PropertyEditorClass on a Boolean
        // column is never consulted.
        if ("Boolean".equals(semanticType)) {
            // Boolean values are treated as two columns - True | False and are layed out according to width metadata.
            return createBooleanColumnFormats(storageValueDesc);
        }
        AgoColumnBase[] formats = new AgoColumnBase[1];
        formats[0] = createColumnFormat(storageValueDesc, msgValueDesc, column, columnNumber, semanticType, javaClass, msg, loader);
        return formats;
    }

    /**
     * Both radios write to the same ValueN property; pushing one stores its constant, Boolean.TRUE
     * or Boolean.FALSE. Only the true radio gets a fixed width; appendColumnFormats gives the
     * false radio the rest.
     */
    private static AgoColumnBase[] createBooleanColumnFormats (TViewValueDescProperty storageValueDesc) {
        // Boolean values are treated as two columns - True | False
        AgoColumnButtonRadio trueFormat = new AgoColumnButtonRadio();
        trueFormat.setValueDesc(storageValueDesc);
        trueFormat.setTextValueDesc(new TViewValueDescConstant(PvrInspector.getString(25)));
        trueFormat.setPushedValueDesc(new TViewValueDescConstant(Boolean.TRUE));
        trueFormat.setFontIdentifier(FONT);
        trueFormat.setGroup("BooleanGroup");
        trueFormat.setAlignment(4);
        trueFormat.setWidth(getWidthOfTrue());

        AgoColumnButtonRadio falseFormat = new AgoColumnButtonRadio();
        falseFormat.setValueDesc(storageValueDesc);
        falseFormat.setTextValueDesc(new TViewValueDescConstant(PvrInspector.getString(26)));
        falseFormat.setPushedValueDesc(new TViewValueDescConstant(Boolean.FALSE));
        falseFormat.setFontIdentifier(FONT);
        falseFormat.setGroup("BooleanGroup");
        falseFormat.setAlignment(4);
        AgoColumnBase[] formats = new AgoColumnBase[2];
        formats[0] = trueFormat;
        formats[1] = falseFormat;
        return formats;
    }

    /**
     * A value of -1 means not yet measured; once set, the cached width is reused for every later
     * Boolean band.
     */
    private static int m_widthOfTrue = -1;
    /**
     * Measured once: the width of string 25 in FONT, plus the width of image 10, plus 17. The wait
     * for the image size is needed because an AWT Image reports a width of -1 until its size is
     * known.
     */
    private static int getWidthOfTrue () {
        if (m_widthOfTrue < 0) {
            PvFontInstance f = new PvFontInstance(FONT);
            m_widthOfTrue = f.stringWidth(PvrInspector.getString(25));
            Image radioButton = GC.getImage(10);
            AtImageHelper.waitForSize(radioButton, null);
            m_widthOfTrue += radioButton.getWidth(null) + 17;
        }
        return m_widthOfTrue;
    }

    /**
     * The precedence is an explicit PropertyEditorClass first, then the chain of semantic types,
     * then an editor found for JavaClass, and finally a plain text column.
     */
    private static AgoColumnBase createColumnFormat (TViewValueDescProperty storageValueDesc, TViewValueDescConstant msgValueDesc,
                                                                        AgMetaData column, int columnNumber, String semanticType, String javaClass, String msg,
                                                                        ClassLoader loader) {
        // First look for a property editor class
        java.beans.PropertyEditor ed = null;
        String beanEditorClass = column.getStringValue("PropertyEditorClass");
        // If the named editor fails to load, findEditor returns null and the semantic type decides
        // the column instead.
        if (!StringMisc.isEmpty(beanEditorClass)) {
            ed = findEditor(beanEditorClass, loader);
        }
        if (ed != null) {
            return createBeanColumnFormat(column, columnNumber, ed, storageValueDesc, msgValueDesc);
        }
        else if ("Label".equals(semanticType) || "MultiLineLabel".equals(semanticType)) {
            AgoColumnText columnformat = new AgoColumnText();
            // Populate the List attribute with something to serve as a translation table
            AgMetaData list = column.findChild("List", null, null);
            if (list != null) {
                columnformat.setValueDesc(createTranslationValueDesc(list, "Value" + columnNumber));
            } else {
                if (msg.equals(""))
                    columnformat.setValueDesc(new TViewValueDescProperty("Value" + columnNumber));
                else
                    columnformat.setValueDesc(msgValueDesc);
            }
            columnformat.setFontIdentifier(FONT);
            // The two label kinds differ only in the alignment code they set, 96 for
            // MultiLineLabel and 4 otherwise.
            if ("MultiLineLabel".equals(semanticType)) {
                columnformat.setAlignment(96);
            } else {
                columnformat.setAlignment(4);
            }
            return columnformat;
        } if ("Form".equals(semanticType)) {
            // Form takes its form class from the column's FormClass metadata instead of a fixed
            // class name.
            return createFormColumn(column.getStringValue("FormClass"), null, null, null, null, storageValueDesc, msgValueDesc, column);

        } else if ("Button".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfButton", null, null, null, null, storageValueDesc, msgValueDesc, column);
        } else if ("Popup".equals(semanticType)) {
            // The popup kinds pass DialogClass as the second argument; when DialogClass is
            // missing, createFormColumn falls back to the Argument2 metadata.
            return createFormColumn("com.syrorio.rt.inspector.AgfButtonPopup", null, column.getStringValue(META_DIALOG_CLASS, null), null, null, storageValueDesc, msgValueDesc, column);
        } else if ("PopupLayout".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfButtonPopupLayout", null, column.getStringValue(META_DIALOG_CLASS, null), null, null, storageValueDesc, msgValueDesc, column);
        } else if ("FormPopup".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfButtonFormPopup", null, column.getStringValue(META_DIALOG_CLASS, null), null, null, storageValueDesc, msgValueDesc, column);
        } else if ("LinkPopup".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfFormLinkButton", null, column.getStringValue(META_DIALOG_CLASS, null), null, null, storageValueDesc, msgValueDesc, column);
        } else if ("TextPopup".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfTextPopup", null, column.getStringValue(META_DIALOG_CLASS, null), null, null, storageValueDesc, msgValueDesc, column);
        } else if ("TextDel".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfTextDel", null, null, null, null, storageValueDesc, msgValueDesc, column);
        } else if ("LabelPopup".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfLabelPopup", null, column.getStringValue(META_DIALOG_CLASS, null), null, null, storageValueDesc, msgValueDesc, column);
        } else if ("LabelDel".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfLabelDel", null, null, null, null, storageValueDesc, msgValueDesc, column);
        } else if ("TextExpression".equals(semanticType)) {
            // The expression, picker and ordered-field kinds fix both the form class and the
            // dialog class, so their DialogClass metadata is ignored.
            return createFormColumn("com.syrorio.rt.inspector.AgfTextPopup", null, "com.syrorio.des.ui.guiwebbase.AgfTextExpressionBuilder", null, null, storageValueDesc, msgValueDesc, column);
        } else if ("BooleanExpression".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfTextPopup", null, "com.syrorio.des.ui.guiwebbase.AgfBooleanExpressionBuilder", null, null, storageValueDesc, msgValueDesc, column);
        } else if ("AnyTypeExpression".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfTextPopup", null, "com.syrorio.des.ui.guiwebbase.AgfAnyTypeExpressionBuilder", null, null, storageValueDesc, msgValueDesc, column);
        } else if ("ImageReference".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfTextPopup", null, "com.syrorio.rt.inspector.AgfImagePicker", null, null, storageValueDesc, msgValueDesc, column);
        } else if ("SoundReference".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfTextPopup", null, "com.syrorio.rt.inspector.AgfSoundPicker", null, null, storageValueDesc, msgValueDesc, column);
        } else if ("PageReference".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfTextPopup", null, "com.syrorio.rt.inspector.AgfPagePicker", null, null, storageValueDesc, msgValueDesc, column);
        } else if ("OrderedFields".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfLabelPopup", null, "com.syrorio.des.ui.guiwebbase.AgfOrderedFieldArray", null, null, storageValueDesc, msgValueDesc, column);
        } else if ("OrderedFieldsDel".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfLabelPopupDel", null, "com.syrorio.des.ui.guiwebbase.AgfOrderedFieldArray", null, null, storageValueDesc, msgValueDesc, column);
        } else if ("OrderByExperssion".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfTextPopupDel", null, "com.syrorio.des.ui.guiwebbase.AgfOrderByExpressionBuilder", null, null, storageValueDesc, msgValueDesc, column);
        } else if ("ValidationExpression".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfTextPopupDelValidation", null, "com.syrorio.des.ui.guiwebbase.AgfValidationExpressionBuilder", null, null, storageValueDesc, msgValueDesc, column);
        } else if ("MultiLineText".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfLabelPopup", null, "com.syrorio.rt.inspector.AgfTextValueDialog", null, null, storageValueDesc, msgValueDesc, column);
        }  else if ("BeanCustomizer".equals(semanticType)) {
            return createFormColumn("com.syrorio.des.ui.formdesigner.AgfBeanCustomizerPopup", null, null, null, null, storageValueDesc, msgValueDesc, column);
        } else if ("TypeList".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfTypeList", null, null, null, null, storageValueDesc, msgValueDesc, column);
        } else if ("BindingPicker".equals(semanticType)) {
            return createFormColumn("com.syrorio.rt.inspector.AgfTextPopupDel", null, "com.syrorio.des.ui.guiwebbase.AgfDataBindingPicker", null, null, storageValueDesc, msgValueDesc, column);
        } else if ("EJBEnv".equals(semanticType)) {
            return createFormColumn("com.syrorio.des.ui.agentdesigner.AgfEJBEnv", null, null, null, null, storageValueDesc, msgValueDesc, column);
        } else if ("NameValue".equals(semanticType)) {
            return createFormColumn("com.syrorio.des.ui.jardesigner.AgfNameValue", null, null, null, null, storageValueDesc, msgValueDesc, column);
        } else if ("TreeEdit".equals(semanticType)) {
            // The cast always holds because createFormColumn builds an AgoColumnForm; the
            // alignment of 4 it sets is replaced here by 0.
            AgoColumnForm columnformat = (AgoColumnForm)createFormColumn("com.syrorio.des.ui.agentdesigner.AgfTreeEdit", null, null, null, null, storageValueDesc, msgValueDesc, column);
            columnformat.setAlignment(0);
            return columnformat;
        } else if ("Checkbox".equals(semanticType)) {
            AgoColumnButtonCheck columnformat = new AgoColumnButtonCheck();
            columnformat.setValueDesc(storageValueDesc);
            columnformat.setTextValueDesc(msgValueDesc);
            columnformat.setFontIdentifier(FONT);
            columnformat.setAlignment(4);
            columnformat.setSelectable(true);
            return columnformat;
        } else if ("SingleLineText".equals(semanticType) || "Dimension".equals(semanticType) || "Integer".equals(semanticType) || "Double".equals(semanticType)) {
            // Text-like types use a text editor
            AgoColumnTextEditor columnformat = new AgoColumnTextEditor();
            columnformat.setValueDesc(storageValueDesc);
            columnformat.setFontIdentifier(FONT);
            // Uppercase is checked first, so a column that sets both flags gets enforce-case 1;
            // with neither flag set, setEnforceCase is not called.
            if (column.getBooleanValue(META_UPPERCASE, false)) {
                columnformat.setEnforceCase(1);
            } else if (column.getBooleanValue(META_LOWERCASE, false)) {
                columnformat.setEnforceCase(2);
            }
            columnformat.setAlignment(4);
            columnformat.setSelectable(true);
            return columnformat;
        } else if ("RadioButton".equals(semanticType)) {
            // Each radio row stores its own Value into ValueN when pushed; rows that share a
            // RadioGroup name, DefaultGroup when none is given, form one group.
            TViewValueDescConstant pushedValueDesc = new TViewValueDescConstant(column.getObjectValue("Value"));
            AgoColumnButtonRadio columnformat = new AgoColumnButtonRadio();
            columnformat.setValueDesc(storageValueDesc);
            columnformat.setPushedValueDesc(pushedValueDesc);
            columnformat.setTextValueDesc(msgValueDesc);
            columnformat.setGroup(column.getStringValue(META_RADIO_GROUP, "DefaultGroup"));
            columnformat.setFontIdentifier(FONT);
            columnformat.setAlignment(4);
            columnformat.setSelectable(true);
            return columnformat;
        } else if ("Spinner".equals(semanticType)) {
            AgoColumnIntegerSpinnerField columnformat = new AgoColumnIntegerSpinnerField();
            columnformat.setValueDesc(storageValueDesc);
            columnformat.setFontIdentifier(FONT);
            columnformat.setEditWhenSelected(false);
            // MaxValue and MinValue must be Integer objects, or the cast throws
            // ClassCastException; a missing bound is left unset.
            Integer max = (Integer)column.getObjectValue("MaxValue");
            if (max != null)
                columnformat.setMaxValueDesc(new TViewValueDescConstant(max));
            Integer min = (Integer)column.getObjectValue("MinValue");
            if (min != null)
                columnformat.setMinValueDesc(new TViewValueDescConstant(min));
            columnformat.setAlignment(4);
            columnformat.setSelectable(true);
            return columnformat;
        } else if ("Color".equals(semanticType)) {
            AgoColumnColorPicker columnformat = new AgoColumnColorPicker();
            columnformat.setValueDesc(storageValueDesc);
            columnformat.setAlignment(4);
            return columnformat;
        } else if ("List".equals(semanticType)) {
            AgoColumnComboBox columnformat = new AgoColumnComboBox();
            columnformat.setValueDesc(storageValueDesc);
            // The choices come from the row's ListN property, using the same number as the
            // column's ValueN.
            columnformat.setListValueDesc(new TViewValueDescProperty("List" + columnNumber));
            columnformat.setEditable(column.getBooleanValue("Editable", false));
            columnformat.setFontIdentifier(FONT);
            columnformat.setAlignment(4);
            columnformat.setSelectable(true);
            columnformat.setEditWhenSelected(false);
            return columnformat;
        } else if ("FontName".equals(semanticType)) {
            // Every FontName column shares the single static font store, which is built on first
            // use.
            createFontDataStore();
            AgoColumnComboBox columnformat = new AgoColumnComboBox();
            columnformat.setValueDesc(storageValueDesc);
            columnformat.setListValueDesc(new TViewValueDescConstant(m_fontDS.getCursor()));
            columnformat.setFontIdentifier(FONT);
            columnformat.setAlignment(4);
            columnformat.setSelectable(true);
            columnformat.setEditWhenSelected(false);
            return columnformat;
        } else if ("TextArea".equals(semanticType)) {
            AgoColumnTextArea columnformat = new AgoColumnTextArea();
            columnformat.setValueDesc(storageValueDesc);
            columnformat.setFontIdentifier(FONT);
            columnformat.setAlignment(0);
            columnformat.setSelectable(true);
            return columnformat;
        }
        // Fallback when no semantic type matched: first the editor registered for JavaClass, then
        // PropertyEditorClass again. Any exception, such as an unknown class, drops through to the
        // plain text column.
        try {
            Class c = Misc.classForName(javaClass, loader);
            ed = PropertyEditorManager.findEditor(c);
            if (ed == null) {
                ed = findEditor(beanEditorClass, loader);
            }
            if (ed != null) {
                return createBeanColumnFormat(column, columnNumber, ed, storageValueDesc, msgValueDesc);
            }
        }
        catch (java.lang.Exception ex) {
        }

        // Default to a simple string
        System.out.println("Using default band for semanticType (" + semanticType + ")");
        // The fallback is a plain text column bound to ValueN, after a line naming the unmatched
        // type is printed to standard output.
        AgoColumnText columnformat = new AgoColumnText();
        columnformat.setValueDesc(storageValueDesc);
        columnformat.setFontIdentifier(FONT);
        columnformat.setAlignment(4);
        return columnformat;
    }

    /**
     * Create a Bean attribute.
     */
    private static AgoColumnBase createBeanColumnFormat (AgMetaData column, int columnNumber, java.beans.PropertyEditor ed,
                                                    TViewValueDescProperty storageValueDesc, TViewValueDescConstant msgValueDesc) {
        // Editors with a custom editor get a popup form; all others become a combo box when they
        // offer tags, or a text editor otherwise.
        if (ed.supportsCustomEditor()) {
            TViewValueDescProperty storageValueDesc2 = new PvTViewValueDescBeanProperty(ed, false, "Value" + columnNumber);
            if (ed.isPaintable()) {
                // The paintable popup is given the plain storage descriptor, while the
                // non-paintable one gets the bean-property descriptor built just above.
                return createFormColumn("com.syrorio.des.ui.formdesigner.AgfPaintableBeanPopup", ed, "com.syrorio.des.ui.formdesigner.AgfBeanPropertyEditor", null, null, storageValueDesc, msgValueDesc, column);
            } else {
                return createFormColumn("com.syrorio.rt.inspector.AgfLabelPopup", ed, "com.syrorio.des.ui.formdesigner.AgfBeanPropertyEditor", null, null, storageValueDesc2, msgValueDesc, column);
            }
        }
        else {
            // Inline editors wrap ValueN in a bean-property descriptor built with the flag set to
            // true, where the popup case above passes false.
            TViewValueDescProperty storageValueDesc2 = new PvTViewValueDescBeanProperty(ed, true, "Value" + columnNumber);
            String[] tags;
            if ((tags = ed.getTags()) != null) {
                AgoColumnComboBox columnformat = new AgoColumnComboBox();
                columnformat.setValueDesc(storageValueDesc2);
                columnformat.setFontIdentifier(FONT);
                columnformat.setEditWhenSelected(false);
                String listProp = "List" + columnNumber;
                columnformat.setListValueDesc(new TViewValueDescProperty(listProp));
                // The tags are written into the column metadata as a new List child; each call
                // adds another child and does not replace an earlier one.
                createTagList(column, listProp, tags);
                columnformat.setSelectable(true);
                return columnformat;
            } else {
                // Default case uses a text editor
                AgoColumnTextEditor columnformat = new AgoColumnTextEditor();
                columnformat.setValueDesc(storageValueDesc2);
                columnformat.setFontIdentifier(FONT);
                columnformat.setSelectable(true);
                return columnformat;
            }
        }
    }

    /**
     * Each tag becomes one list entry whose Msg and Value are both the tag text, so the combo box
     * shows and stores the same string.
     */
    private static void createTagList (AgMetaData column, String listProp, String[] tags) {
        AgMetaData list = column.addChild();
        list.setType("List");
        for (int i = 0; i < tags.length; i++) {
            AgMetaData child = list.addChild();
            child.setValue("Msg", tags[i]);
            child.setValue("Value", tags[i]);
        }
    }

    /**
     * Builds a table mapping each child's Value to its Msg, so the label shows the Msg text for
     * the stored value under propName.
     */
    private static TViewValueDescPropertyTranslated createTranslationValueDesc (AgMetaData list, String propName) {
        TableTranslation trans = new TableTranslation();
        for (AgMetaData child = list.getFirstChild(); child != null; child = child.getNextMetaData()) {
            String msg = child.getStringValue("Msg");
            Object value = child.getObjectValue("Value");
            // Every entry needs both Msg and Value; the message names the property and both values
            // to help find the bad metadata.
            Assert.isTrue(msg != null && value != null, "Bad property editor translation table for " + propName + ": Msg = " + msg + ", Value = " + value);
            trans.add(value, msg);
        }
        return new TViewValueDescPropertyTranslated(propName, trans);
    }

    private static AgoColumnBase createFormColumn (String formClass, Object arg, Object arg2, Object arg3, Object arg4,
           TViewValueDescProperty storageValueDesc, TViewValueDescConstant msgValueDesc, AgMetaData column) {

        // Settings reach the form as userData, in the order storage descriptor, Msg constant
        // value, then the settings table.
        AgoColumnForm columnformat = new AgoColumnForm();
        columnformat.setFormClass(formClass);
        // A Hashtable throws on null keys or values, so each entry below is added only when it is
        // non-null.
        Hashtable h = new Hashtable();
        // An argument passed in by the caller wins over the Argument metadata; the same rule
        // applies to Argument2 through Argument4.
        if (arg == null)
            arg = column.getObjectValue("Argument");
        if (arg != null)
            h.put("Argument", arg);
        if (arg2 == null)
            arg2 = column.getObjectValue("Argument2");
        if (arg2 != null)
            h.put("Argument2", arg2);
        if (arg3 == null)
            arg3 = column.getObjectValue("Argument3");
        if (arg3 != null)
            h.put("Argument3", arg3);
        if (arg4 == null)
            arg4 = column.getObjectValue("Argument4");
        if (arg4 != null)
            h.put("Argument4", arg4);
        String title = column.getStringValue("Title", null);
        if (title != null)
            h.put("Title", title);
        String msg = column.getStringValue("Msg", null);
        if (msg != null)
            h.put("Msg", msg);
        String propertyName = column.getStringValue("Property", null);
        if (propertyName != null)
            h.put("Property", propertyName);
        // The form relies on this positional order: index 0 is the storage descriptor, index 1 the
        // Msg text, and index 2 the settings table.
        Object[] userData = new Object[] { storageValueDesc, msgValueDesc.getValue(null), h };
        columnformat.setUserData(userData);
        columnformat.setAlignment(4);
        columnformat.setSelectable(true);
        return columnformat;
    }

    // Creates the view format with the category band
    static AgoViewFormat createAgoViewFormat () {
        // Builds the view's category band; property bands from createBandFormat are separate and
        // are not added here.
        AgoViewFormat format = new AgoViewFormat();
        // Each row's expanded or collapsed state is kept in its Expanded property.
        format.setExpandedPropertyName("Expanded");
        format.setNoCaret(true);
        format.setResizable(false);

        AgoColumnHierarchy categoryColumn = new AgoColumnHierarchy();
        categoryColumn.setPropertyName("Msg");
        // The category column spans both panes, so it lines up with the property bands, which are
        // padded to the same width.
        categoryColumn.setWidth(LEFT_WIDTH + RIGHT_WIDTH);
        categoryColumn.setFontIdentifier(FONT);
        categoryColumn.setAlignment(4);
        categoryColumn.setShowHorizontalRule(true);
        categoryColumn.setIndentPixels(16);
        AgoBandFormat bandformat = new AgoBandFormat("Category");
        bandformat.setTransparent(true);
        bandformat.setUseFixedRowHeight(true);
        bandformat.setFixedRowHeight(15);
        bandformat.setInterRowSpacer(6);
        bandformat.appendColumnFormat(categoryColumn);
        format.appendBandFormat(bandformat);
        return format;
    }

    /**
     * Returns the width it used so the caller can subtract it from the left pane. For example,
     * with INDENT_SPACING 10, level 2 gives 25 and level 0 gives 5.
     */
    private static int addSpacer (AgoBandFormat bandformat, int level) {
        AgoColumnSpacer columnformat = new AgoColumnSpacer();
        int w = spacerWidth(level) + 5;
        columnformat.setWidth(w);
        bandformat.appendColumnFormat(columnformat);
        return w;
    }

    /**
     * Used only when a band has right-pane columns and no left-pane ones; the width passed in is
     * the left pane minus the indent.
     */
    private static void addEmptyLeftPane (AgoBandFormat bandformat, int width) {
        AgoColumnSpacer columnformat = new AgoColumnSpacer();
        columnformat.setWidth(width);
        bandformat.appendColumnFormat(columnformat);
    }

    private static int spacerWidth (int level) {
        return INDENT_SPACING * level;
    }

    private static TreeDataStore m_fontDS;
    /**
     * Built once and kept in a static field; each font name becomes an entry whose Msg and Value
     * are both the name.
     */
    private static void createFontDataStore () {
        if (m_fontDS == null) {
            m_fontDS = new TreeDataStore(null);
            DataCursor cursor = m_fontDS.getCursor();
            String[] fontList = Toolkit.getDefaultToolkit().getFontList();
            for (int i = 0; i < fontList.length; i++) {
                // The first name is added with appendChild and every later one with insertAfter;
                // an empty font list leaves the store with no entries.
                if (i == 0)
                    cursor.appendChild();
                else
                    cursor.insertAfter();
                cursor.setProperty("Msg", fontList[i]);
                cursor.setProperty("Value", fontList[i]);
            }
        }
    }

    /**
     * Loads through the given loader when there is one, otherwise through Class.forName, and
     * returns null on any failure instead of throwing.
     */
    public final static java.beans.PropertyEditor findEditor(String editorClass, ClassLoader loader) {
        try {
            Class ed;
            if (loader != null)
                ed = loader.loadClass(editorClass);
            else
                ed = Class.forName(editorClass);
            // This needs a public no-argument constructor. A class that is not a PropertyEditor
            // fails the cast, and that is caught like every other error and returned as null.
            java.beans.PropertyEditor obj = (java.beans.PropertyEditor)ed.newInstance();
            return obj;
        }
        catch (Exception ex)  {
            return null;
        }
    }

    private static final AgoFontIdentifier FONT = new AgoFontIdentifier("Helvetica", 0, 11);
    /**
     * These widths are parsed when the class is first initialised, so a non-numeric string makes
     * class initialisation fail and the class unusable.
     */
    static final int LEFT_WIDTH = Integer.parseInt(PvrInspector.getString(29));
    static final int RIGHT_WIDTH = Integer.parseInt(PvrInspector.getString(30));
    static final int INDENT_SPACING = Integer.parseInt(PvrInspector.getString(31));
    /**
     * These pane names match the literals compared in createBandFormat.
     */
    public static final String LEFT_PANE = "LeftPane";
    public static final String RIGHT_PANE = "RightPane";
    public static final String FULL_WIDTH = "FullWidth";
    /**
     * These size names match the Size values tested in createBandFormat; any other Size gets the
     * default row height and gap.
     */
    public static final String SIZE_THIN = "Thin";
    public static final String SIZE_FAT = "Fat";
    public static final String SIZE_SPACER = "Spacer";
    public static final String META_FORM_CLASS = "FormClass";
    public static final String META_DIALOG_CLASS = "DialogClass";
    public static final String META_UPPERCASE = "Uppercase";
    public static final String META_LOWERCASE = "Lowercase";
    static final String META_RADIO_VALUE = "RadioValue";
    static final String META_RADIO_GROUP = "RadioGroup";
    static final String PROPERTY_BAND_PREFIX = "PropertyBand";
}
