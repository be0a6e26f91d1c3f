package com.ibm.smarts.nlp.core.utility;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.schema.TokenInfo;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Utility to deal with prettified names of module and columns
 *
 */
public class PrettyNameUtil {

    private static final String LATIN_CHARSET_ENCODING = "ISO-8859-1";
    private static final String US_ASCII_ENCODING = "US-ASCII";

    private PrettyNameUtil() {
    }

    /**
     * Set Pretty Name for dataset and all its columns. If names are all uppercase, create a nicer name, one that not
     * only starts with uppercase.
     *
     * @param datasetInfo
     * @param moduleHasOverwrites
     * @param prettifyLabels
     */
    public static void setDatasetPrettyNames(DatasetInfo datasetInfo, Boolean moduleHasOverwrites, Boolean prettifyLabels) {
        if (datasetInfo == null) {
            return;
        }

        // check if name generation is disabled
        boolean shouldNotPrettifyLabelsAndNames = prettifyLabels != null && !prettifyLabels;

        // names are only prettified when the table name and every column name are all upper case
        // and the module is known to have no overwrites
        if (shouldNotPrettifyLabelsAndNames || !allUpperCase(datasetInfo.getName())
                || !allColNamesUpperCase(datasetInfo) || (moduleHasOverwrites == null || moduleHasOverwrites)) {
            // set prettyName to match original name
            setPrettyNameAsName(datasetInfo);
            return;
        }

        // if all names are upper case, normalize names: each word (split by space) gets its first letter
        // upper case and the remaining ones lower case, acronyms stay upper case
        createAndSetPrettyNames(datasetInfo);
    }

    /**
     * Used whenever names are left as they are, so every column still gets a pretty name.
     */
    private static void setPrettyNameAsName(DatasetInfo datasetInfo) {
        datasetInfo.setPrettyName(datasetInfo.getName());
        SmartsModuleUtil.getFlattenedColumns(datasetInfo)
                .forEach(columnInfo -> columnInfo.setPrettyName(columnInfo.getName()));
    }

    private static boolean allColNamesUpperCase(DatasetInfo datasetInfo) {
        List<ColumnInfo> cols = SmartsModuleUtil.getFlattenedColumns(datasetInfo);
        for (ColumnInfo col : cols) {
            if (!allUpperCase(col.getName())) {
                return false;
            }
        }

        return true;
    }

    protected static boolean allUpperCase(String text) {
        // Null, non-ASCII or invalid-character text counts as not upper case, which turns
        // prettifying off for the whole dataset.
        if (text == null || !isASCIIOnly(text) || CharsUtils.containsInvalidCharacters(text)) {
            return false;
        }

        // Text without letters, such as "123", equals its upper-case form and so counts as upper
        // case.
        String allUpperCase = text.toUpperCase();
        return text.equals(allUpperCase);
    }

    protected static boolean isLatinCharactersOnly(String text) {
        return Charset.forName(LATIN_CHARSET_ENCODING).newEncoder().canEncode(text);
    }

    protected static boolean isASCIIOnly(String text) {
        return Charset.forName(US_ASCII_ENCODING).newEncoder().canEncode(text);
    }

    private static void createAndSetPrettyNames(DatasetInfo datasetInfo) {
        // use the labels to find pretty names for the module and its columns, then make the name
        // and the first label phrase the same as the generated pretty name
        String prettyNameDs = PrettyNameUtil.getPrettyName(datasetInfo.getLabel(), datasetInfo.getName());
        datasetInfo.setPrettyName(prettyNameDs);
        // Replaces the original upper-case name with the generated one, so a second call no longer
        // sees an all-upper-case name and keeps it as it is.
        datasetInfo.setName(prettyNameDs);
        // Only the first phrase is overwritten; any further phrases keep their original text.
        if (!datasetInfo.getLabel().getPhrases().isEmpty()) {
            datasetInfo.getLabel().getPhrases().get(0).setText(prettyNameDs);
        }

        // same for every column
        SmartsModuleUtil.getFlattenedColumns(datasetInfo).forEach(columnInfo-> {
            String prettyName = getPrettyName(columnInfo.getLabel(), columnInfo.getName());
            columnInfo.setPrettyName(prettyName);
            columnInfo.setName(prettyName);
            if (!columnInfo.getLabel().getPhrases().isEmpty()) {
                columnInfo.getLabel().getPhrases().get(0).setText(prettyName);
            }
        });
    }

    protected static String getPrettyName(TextInfo textInfo, String originalName) {
        StringBuilder prettyPrint = new StringBuilder();
        // Without a label or tokens the original name is returned unchanged.
        if (textInfo == null) {
            return originalName;
        }

        // concatenate original tokens and ignore all punctuations
        List<TokenInfo> tokens =
        		textInfo.getPhrases()
                        .stream()
                        .map(PhraseInfo::getTokens)
                        .flatMap(Collection::stream)
                        .collect(Collectors.toList());

        if (tokens.isEmpty()) {
            return originalName;
        }

        // also ignore extension files (like .csv or .txt)
        boolean possibleExtension = false;
        for (TokenInfo tokenInfo : tokens) {
            // Tokens tagged SYM are dropped whatever their text.
            if ("SYM".equalsIgnoreCase(tokenInfo.getPOS())) {
                continue;
            }
            String value = tokenInfo.getText();
            // check if it starts an extension possibility
            if (".".equals(value)) {
                // A dot is held back until the next token shows whether it starts a file
                // extension; a trailing dot is dropped.
                possibleExtension = true;
                continue;
            }

            // check if we have a previous extension possibility
            if (possibleExtension) {
                // reset flag; a supported extension is skipped, anything else keeps its dot
                possibleExtension = false;
                if (isSupportedExtension(value)) {
                    continue;
                }
                prettyPrint.append(" .");
            }

            // add spaces
            if (prettyPrint.length() > 0) {
                prettyPrint.append(' ');
            }
            prettyPrint.append(value);
        }

        // Trimmed so a leading " ." cannot put an empty word in front; e.g. tokens SALES . CSV
        // give "Sales", while SALES . DAT give "Sales . Dat".
        return capitalize(prettyPrint.toString().trim());
    }

    protected static String capitalize(final String input) {
        if (input == null || input.length() == 0) {
            return input;
        }

        StringBuilder output = new StringBuilder();
        // Splitting on runs of whitespace after the caller trims leaves no empty parts, so
        // substring(0, 1) always has a character.
        String[] nameArr = input.split("\\s+");
        for (String part : nameArr) {
            String append = null;
            // Acronyms keep full upper case; every other word becomes "Xxxx", e.g. "CUSTOMER"
            // becomes "Customer".
            if (AcronymHelper.isAcronym(part)) {
                append = part.toUpperCase();
            } else {
                append = part.substring(0, 1).toUpperCase() + part.substring(1).toLowerCase();
            }

            output.append(append);
            output.append(" ");
        }

        return output.toString().trim();
    }

    private static boolean isSupportedExtension(String value) {
        boolean supported = false;
        for (String extension : getSupported()) {
            // Comparison ignores case and surrounding spaces, so "CSV" and " csv" both match.
            if (value.trim().equalsIgnoreCase(extension)) {
                supported = true;
                break;
            }
        }

        return supported;
    }

    private static List<String> getSupported() {
        List<String> supported = new ArrayList<>();
        supported.add("csv");
        supported.add("txt");
        supported.add("xls");
        supported.add("xlsx");

        return supported;
    }

}
