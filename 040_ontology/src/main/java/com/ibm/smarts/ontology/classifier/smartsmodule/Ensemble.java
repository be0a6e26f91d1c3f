/*
 * Writes the results held in the classification packages back onto the dataset and column model.
 * For every in-scope column it copies default aggregation and usage onto both the semantic info
 * and the column info. For each dataset it then rebuilds logical groups from the package groups.
 * It also turns each hierarchy tree into flat hierarchies, with one hierarchy for every path from
 * a root down to a leaf.
 */
package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.ontology.util.TNode;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.Hierarchy;
import com.ibm.smarts.schema.LogicalGroup;
import com.ibm.smarts.schema.SemanticInfo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

public class Ensemble extends AbstractSmartsModuleClassificationStep {

    protected Ensemble(RequestContext requestContext) {
        super(requestContext);
    }

    @Override
    public void execute(SmartsModuleClassificationPkg pkg) {
        // Write the aggregation, usage, logical groups and hierarchies of the classification
        // packages back onto the model.

        pkg.getDatasetClassificationPkgs().forEach(dp -> {
            // Both the semantic info and the column info receive the same aggregation and usage,
            // so the two stay consistent.
            dp.getInScopeColumnClassificationPkgs().forEach(cp -> {
                SemanticInfo si = cp.getColumnInfo().getSemanticInfo();
                si.setDefaultAggregation(cp.getDefaultAggregation());
                si.setUsage(cp.getUsage());
                cp.getColumnInfo().setDefaultAggregation(cp.getDefaultAggregation());
                cp.getColumnInfo().setUsage(cp.getUsage());
            });

            /*
            Logical groups and hierarchies are rebuilt from scratch each time.
             */
            if (!dp.getGroups().isEmpty()) {
                // Existing logical groups are cleared only when the package has groups; with no
                // groups, whatever the dataset already held is left untouched.
                dp.getDataset().getLogicalGroups().clear();
                dp.getGroups().stream().forEach(g -> {
                    // Groups without a key concept are skipped, as are groups for which no ID or
                    // detail member is found.
                    if (g.getGroupKey().isPresent()) {
                        Optional<Pair<Optional<SmartsModuleClassificationPkg.Candidate>, SmartsModuleClassificationPkg.ColumnClassificationPkg>> idMember =
                                getGroupIDOrDetailMember(g, false);

                        if (idMember.isPresent()) {
                            LogicalGroup lg = new LogicalGroup();

                            ConceptInfo keyConcept = createConceptInfo(g.getGroupKey().get());
                            lg.setConcept(keyConcept);
                            lg.setId(Integer.toString(g.getGroupId()));
                            // The ID member is added first, so it always leads the member list.
                            lg.getMember().add(buildGroupMember(idMember.get()));

                            g.getGroupMembers().stream().forEach(m -> {
                                // Members without a candidate are skipped, and the ID member's
                                // column is excluded by column ID so it is not listed twice.
                                if (m.getFirst().isPresent() && !m.getSecond().getColumnInfo().getId().equals(idMember.get().getSecond().getColumnInfo().getId())) {
                                    LogicalGroup.Member member = buildGroupMember(m);
                                    lg.getMember().add(member);
                                }
                            });
                            dp.getDataset().getLogicalGroups().add(lg);
                        }
                    }
                });
            }
            if (!dp.getHierarchies().isEmpty()) {
                // As with groups, existing hierarchies are replaced only when the package has
                // hierarchy trees.
                dp.getDataset().getHierarchies().clear();
                dp.getHierarchies().stream().forEach(h -> {
                    // Each tree gets a fresh stack, so paths from different trees never mix.
                    Deque<SmartsModuleClassificationPkg.LogicalGroup> stack = new ArrayDeque<>();
                    buildLevelStack(stack, h, dp.getDataset().getHierarchies());
                });
            }
        });
    }

    private LogicalGroup.Member buildGroupMember(Pair<Optional<SmartsModuleClassificationPkg.Candidate>, SmartsModuleClassificationPkg.ColumnClassificationPkg> m) {

        // The candidate must be present; the member loop checks this before calling.
        ConceptInfo attrConcept = createConceptInfo(m.getFirst().get());
        LogicalGroup.Member member = new LogicalGroup.Member();
        member.setAttribute(attrConcept);
        member.setColumnId(m.getSecond().getColumnInfo().getId());
        member.setIdForExpression(m.getSecond().getColumnInfo().getIdForExpression());
        member.setDatasetId(m.getSecond().getDatasetInfo().getId());
        return member;
    }

    /**
     * Depth-first walk that returns true only for a leaf, which is left on the stack so the caller
     * can build a hierarchy from the full root-to-leaf path and then pop it. Interior nodes pop
     * themselves after visiting their children. For example, root A with leaf B and child C that
     * has leaf D yields two hierarchies, A-B and A-C-D.
     */
    private boolean buildLevelStack(Deque<SmartsModuleClassificationPkg.LogicalGroup> stack, TNode<SmartsModuleClassificationPkg.LogicalGroup> level, List<Hierarchy> hierarchies) {
        stack.push(level.getData());
        if (!level.getChildren().isEmpty()) { // not a leaf
            IntStream.range(0, level.getChildren().size()).forEach(i -> {
                if (buildLevelStack(stack, level.getChildren().get(i), hierarchies)) {
                    hierarchies.add(buildHierarchy(stack));
                    stack.pop();
                }
            });
            stack.pop();
            return false;
        } else {
            return true;
        }
    }

    private Hierarchy buildHierarchy(Deque<SmartsModuleClassificationPkg.LogicalGroup> stack) {
        Hierarchy hierarchy = new Hierarchy();
        // Push puts each node at the head of the deque, so the descending iterator runs from the
        // root to the leaf. Levels are therefore numbered 1 at the root; for the path A-C-D this
        // gives levels 1, 2 and 3.
        Iterator<SmartsModuleClassificationPkg.LogicalGroup> it = stack.descendingIterator();
        int levelNo = 1;
        while (it.hasNext()) {
            SmartsModuleClassificationPkg.LogicalGroup group = it.next();
            Hierarchy.Level level = new Hierarchy.Level();
            level.setGroupId(Integer.toString(group.getGroupId()));
            level.setLevelNo(Integer.toString(levelNo));
            levelNo++;
            hierarchy.getLevel().add(level);
        }
        return hierarchy;
    }

}
