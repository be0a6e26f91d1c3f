package com.ibm.smarts.schema.util;

import com.ibm.smarts.schema.AnalysisPhase;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Utility class for SmarTS module
 */
public class SmartsUtil {

    /*Private constructor for the utility class*/
    private SmartsUtil() {

    }

    public static final String SMARTSMODULE = "SmartsModule";

    public static final String SEMANTICINFO = "-SemanticInfo";

    /**
     * The mask value indicates that an analysis state is failed
     */
    private static final int FAILED_MASK = 1;

    /**
     * The mask value indicates that an analysis state is done.
     */
    private static final int DONE_MASK = 2;

    /**
     * The mask value indicates that an analysis state is canceled.
     */
    private static final int CANCELED_MASK = 4;

    /**
     * The mask value indicates that an analysis state is in progress.
     */
    private static final int IN_PROGRESS_MASK = 8;

    /**
     * Return a new SmartsModule instance that is a part of concurrent part, i.e. contains a single DatasetInfo instance
     * @param smarts The main SmartsModule instance
     * @param datasetInfo The DatasetInfo instance the new SmartsModule is working on
     * @return New SmartsModule instance
     */
    public static SmartsModule smartsModulePartFrom(SmartsModule smarts, DatasetInfo datasetInfo) {
        // The part copies module properties one by one but receives only the single given dataset,
        // so parts can be processed independently. Calculations and named sets are not copied.
        SmartsModule smartsModulePart = SmartsModuleFactory.createSmartsModule();
        smartsModulePart.setId(smarts.getId());
        smartsModulePart.setDescription(smarts.getDescription());
        smartsModulePart.setComment(smarts.getComment());
        smartsModulePart.setName(smarts.getName());
        smartsModulePart.setLocale(smarts.getLocale());
        smartsModulePart.setType(smarts.getType());
        // The dataset instance is shared with the caller, not copied, so changes made through the
        // part are visible in the original.
        smartsModulePart.getDatasets().add(datasetInfo);
        smartsModulePart.setModuleLastModifiedTime(smarts.getModuleLastModifiedTime());
        smartsModulePart.setModuleCreationTime(smarts.getModuleCreationTime());
        smartsModulePart.setAnalysisMode(smarts.getAnalysisMode());
        smartsModulePart.setAnalysisState(smarts.getAnalysisState());
        return smartsModulePart;
    }

    /**
     * Return a new SmartsModule object that contains all datasets found in the input parts. Id, description, name,
     * comment, locale and type are taken from the parts; the last non-null part wins.
     *
     * @param parts The list of module objects to be merged.
     *
     * @return A new SmartsModule instance as described above
     */
    public static SmartsModule smartsModuleFromParts(List<SmartsModule> parts) {

        SmartsModule smartsModule = SmartsModuleFactory.createSmartsModule();

        // Later non-null parts overwrite the scalar properties, while datasets accumulate in list
        // order. Null entries are skipped. An empty list yields an empty module from the factory.
        parts.stream().forEach(part -> {
            if (part != null) {
                smartsModule.setId(part.getId());
                smartsModule.setDescription(part.getDescription());
                smartsModule.setName(part.getName());
                smartsModule.setComment(part.getComment());
                smartsModule.setLocale(part.getLocale());
                smartsModule.setType(part.getType());
                // Duplicate datasets across parts are added twice, because no de-duplication
                // happens.
                smartsModule.getDatasets().addAll(part.getDatasets());
            }
        });
        return smartsModule;
    }

    /**
     * Adds to the given smartsModule object all datasets of the modules in the given list smartsModuleParts.
     * Additionally, it is possible to clear the datasets list, which is done before anything is added.
     *
     * @param smartsModuleParts  A list of SmartsModule objects that are in partial state. This module is used to obtain
     * the datasets that are to be asimilated.
     *
     * @param smartsModule       The module object that is to receive the dataset objects.
     *
     * @param clearDatasets      If this flag is set to true, the current list in smartsModule.getDatasets() is cleared
     * before any dataset is added.
     *
     * @return                   The reference of argument smartsModule.
     * @see #createMasterSmartsModule
     */
    public static SmartsModule smartsModuleFromParts(List<SmartsModule> smartsModuleParts, SmartsModule smartsModule, boolean clearDatasets) {

        // clear dataset list, if flag is set
        if (clearDatasets) {
            // Clearing happens before adding, so passing the module's own parts never re-adds the
            // old datasets.
            smartsModule.getDatasets().clear();
        }

        smartsModuleParts.stream().forEach(smartsModulePart -> {
            if (smartsModulePart != null) {
                // The same dataset objects are shared with the parts rather than copied.
                smartsModule.getDatasets().addAll(smartsModulePart.getDatasets());
            }
        });
        return smartsModule;
    }

    /**
     * Create a master smartsModule, i.e. a smartsModule object without columns. The module and its datasets contain
     * the information that is necessary to identify a partial module that needs to be completed. This includes:
     *
     *      Module: all properties copied by setSmartsModuleProperties
     *      Dataset: id, idForExpression, analysisPhases
     *
     * @param smartsModule   The smartsModule object of which the master module is being constructed.
     *
     * @return               A master smartsModule object.
     * @see #setSmartsModuleProperties(SmartsModule, SmartsModule)
     */
    public static SmartsModule createMasterSmartsModule(SmartsModule smartsModule) {
        SmartsModule masterSmartsModule = SmartsModuleFactory.createSmartsModule();

        setSmartsModuleProperties(masterSmartsModule, smartsModule);

        // Only id, idForExpression and the phases are kept, so columns are left out. The phase
        // objects themselves are shared with the source datasets.
        masterSmartsModule.getDatasets().addAll(smartsModule.getDatasets().stream()
                .map(ds -> {
                    DatasetInfo newDs = SmartsModuleFactory.createDataset();
                    newDs.setId(ds.getId());
                    newDs.setIdForExpression(ds.getIdForExpression());
                    newDs.getAnalysisPhases().addAll(ds.getAnalysisPhases());
                    return newDs;
                })
                .collect(Collectors.toList()));

        return masterSmartsModule;
    }

    /**
     * Set all properties of the srcSmartsModule at the destSmartsModule, except the dataset object
     *
     * @param destSmartsModule The destination module the srcSmartsModule is being copied to.
     *
     * @param srcSmartsModule  The source module that contains all properties that are to be copied to the
     * destSmartsModule .
     *
     * @see #createMasterSmartsModule(SmartsModule)
     */
    public static void setSmartsModuleProperties(SmartsModule destSmartsModule, SmartsModule srcSmartsModule) {
        destSmartsModule.setId(srcSmartsModule.getId());
        destSmartsModule.setDescription(srcSmartsModule.getDescription());
        destSmartsModule.setComment(srcSmartsModule.getComment());
        destSmartsModule.setName(srcSmartsModule.getName());
        destSmartsModule.setLocale(srcSmartsModule.getLocale());
        destSmartsModule.setType(srcSmartsModule.getType());
        // This copies the timestamps, mode and state that smartsModuleFromParts(List) does not
        // copy, so the two merge paths produce different module property sets.
        destSmartsModule.setModuleLastModifiedTime(srcSmartsModule.getModuleLastModifiedTime());
        destSmartsModule.setModuleCreationTime(srcSmartsModule.getModuleCreationTime());
        destSmartsModule.setAnalysisMode(srcSmartsModule.getAnalysisMode());
        destSmartsModule.setAnalysisState(srcSmartsModule.getAnalysisState());
    }

    /*
     * Return the ColumnInfo object with the given id
     */
    private static ColumnInfo getColumnInfoById(DatasetInfo ds, String columnId) {
        for (ColumnInfo col : SmartsModuleUtil.getFlattenedColumns(ds)) {
            // Every flattened column must have a non-null id, or equals throws. The first match
            // wins.
            if (col.getId().equals(columnId)) {
                return col;
            }
        }
        return null;
    }

    /*
     * Return the ColumnInfo object with the given idForExpression
     */
    private static ColumnInfo getColumnInfoByIdForExpression(DatasetInfo ds, String columnIdForExpression) {
        for (ColumnInfo col : SmartsModuleUtil.getFlattenedColumns(ds)) {
            // The first column with an equal idForExpression wins. A column whose idForExpression
            // is null throws here.
            if (col.getIdForExpression().equals(columnIdForExpression)) {
                return col;
            }
        }
        return null;
    }

    /**
     * Return the ColumnInfo instance with the given dataset and column id
     * @param smarts The SmartsModule instance for the ColumnInfo instance
     * @param datasetId ID of the dataset that contains the column
     * @param columnId ID of the column
     * @return ColumnInfo instance. Value null if not found
     */
    public static ColumnInfo getColumnInfo(SmartsModule smarts, String datasetId, String columnId) {
        // These reserved ids select the module-level calculations or named sets. If that container
        // is null, the search falls through to the regular datasets by id.
        if ("_global_calculations".equals(datasetId)) {
            DatasetInfo calculations = smarts.getCalculations();
            if (calculations != null) {
                return getColumnInfoById(calculations, columnId);
            }
        } else if ("_global_namedSets".equals(datasetId)) {
            DatasetInfo namedSets = smarts.getNamedSets();
            if (namedSets != null) {
                return getColumnInfoById(namedSets, columnId);
            }
        }

        for (DatasetInfo set : smarts.getDatasets()) {
            // The first dataset with a matching id is used. A missing column there returns null
            // without checking later datasets that share the id.
            if (set.getId().equals(datasetId)) {
                return getColumnInfoById(set, columnId);
            }
        }

        return null;
    }

    /**
     * Return the ColumnInfo instance with the given columnIdForExpression
     * @param smarts The SmartsModule instance for the ColumnInfo instance
     * @param columnIdForExpression the idForExpression of the column
     * @return ColumnInfo instance. Value null if not found
     */
    public static ColumnInfo getColumnInfoByIdForExpression(SmartsModule smarts, String columnIdForExpression) {
        // Regular datasets are searched before calculations and named sets, so a regular column
        // wins when idForExpression values collide.
        for (DatasetInfo set : smarts.getDatasets()) {
            ColumnInfo col = getColumnInfoByIdForExpression(set, columnIdForExpression);
            if (col != null) {
                return col;
            }
        }
        // check calculations and named sets, if no column was found yet
        ColumnInfo col = getColumnInfoByIdForExpression(smarts.getCalculations(), columnIdForExpression);
        if (col != null) {
            return col;
        }
        col = getColumnInfoByIdForExpression(smarts.getNamedSets(), columnIdForExpression);
        return col;
    }

    /**
     * Determine the AnalysisStateType of the given module.
     *
     * @param module  A SmartsModule module.
     * @return The method determines the state by resolving the bitwise or over the analysis state of all analysis
     * phases of the module's datasets, calculations and named sets and relating the result of that operation to a
     * certain analysis type. PARTIAL is returned if no single state can be derived.
     */
    public static AnalysisStateType calculateState(SmartsModule module) {
        // Each state owns one bit (1, 2, 4, 8), so OR-ing collects which states occur, regardless
        // of how often they occur.
        int result = 0;

        for (DatasetInfo dataset : module.getDatasets()) {
            result |= calculateState(dataset);
        }

        if (module.getCalculations() != null) {
            result |= calculateState(module.getCalculations());
        }

        if (module.getNamedSets() != null) {
            result |= calculateState(module.getNamedSets());
        }

        // Exact matches come first: when every phase across datasets, calculations and named sets
        // reported the same one state, that state is returned. For example, FAILED and FAILED
        // gives 1, so the result is FAILED.
        if (result == SmartsUtil.FAILED_MASK) {
            return AnalysisStateType.FAILED;
        } else if (result == SmartsUtil.DONE_MASK) {
            return AnalysisStateType.DONE;
        } else if (result == SmartsUtil.CANCELED_MASK) {
            return AnalysisStateType.CANCELED;
        } else if (result == SmartsUtil.IN_PROGRESS_MASK) {
            return AnalysisStateType.IN_PROGRESS;
        } else if (((result & SmartsUtil.DONE_MASK) != 0)) {
            return AnalysisStateType.PARTIAL;
        } else {
            // With no DONE phase present, the order FAILED, then CANCELED, then IN_PROGRESS
            // decides precedence. For example, FAILED|IN_PROGRESS = 9 reports FAILED. Reordering
            // these checks changes the reported state.
            if ((result & SmartsUtil.FAILED_MASK) == SmartsUtil.FAILED_MASK) {
                return AnalysisStateType.FAILED;
            } else if ((result & SmartsUtil.CANCELED_MASK) == SmartsUtil.CANCELED_MASK) {
                return AnalysisStateType.CANCELED;
            } else if ((result & SmartsUtil.IN_PROGRESS_MASK) == SmartsUtil.IN_PROGRESS_MASK) {
                return AnalysisStateType.IN_PROGRESS;
            }
            // This is reached only when result is 0: no phases exist, or every phase has a state
            // other than the four mapped ones.
            return AnalysisStateType.PARTIAL;
        }
    }

    /**
     * Map the analysis phase states to masks supplied by this class.
     *
     * @param dataset a DatasetInfo instance that is not null.
     *
     * @return a bitwise combination of the masks defined above.
     */
    private static int calculateState(DatasetInfo dataset) {
        int result = 0;
        List<AnalysisPhase> phases = dataset.getAnalysisPhases();

        // A phase whose state is none of the four mapped ones adds no bit. getAnalysisState() must
        // not be null, or equals throws.
        for (AnalysisPhase phase : phases) {
            if (phase.getAnalysisState().equals(AnalysisStateType.DONE)) {
                result |= SmartsUtil.DONE_MASK;
            } else if (phase.getAnalysisState().equals(AnalysisStateType.FAILED)) {
                result |= SmartsUtil.FAILED_MASK;
            } else if (phase.getAnalysisState().equals(AnalysisStateType.CANCELED)) {
                result |= SmartsUtil.CANCELED_MASK;
            } else if (phase.getAnalysisState().equals(AnalysisStateType.IN_PROGRESS)) {
                result |= SmartsUtil.IN_PROGRESS_MASK;
            }
        }
        return result;
    }

}
