/*
 * Checks the XMLSelect string that a BaseAssociationFilter builds from its subtype, relationship,
 * attribute, operator and value. Without a relationship type, a subtype of Dimension yields the
 * path Dimensions/Dimension. A relationship type replaces that path step, and setXMLSelect
 * replaces the whole string.
 */
package com.ralnoro.framework.services.metadata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BaseAssociationFilterTest {

    /**
     * Builds a filter on value name with subtype Dimension and attribute Name, varying only the
     * subtype operator, and returns the generated select string.
     */
    private static String select(String name, int operator) {
        BaseAssociationFilter filter = new BaseAssociationFilter("Name", 0, name);
        filter.setSubType("Dimension");
        filter.setSubTypeAttribute("Name");
        filter.setSubTypeOperator(operator);
        return filter.getXMLSelectString();
    }

    @Test
    public void operatorsBuildTheSelect() {
        // Operator 0 compares with '=', 1 with '?', and 2 and 3 append or prepend '*' to the
        // value; operator 4 produces an empty predicate, so the value is dropped.
        assertEquals("<XMLSelect search=\"*[Dimensions/Dimension[ @Name='Sales']]\" />", select("Sales", 0));
        assertEquals("<XMLSelect search=\"*[Dimensions/Dimension[ @Name?'Sales']]\" />", select("Sales", 1));
        assertEquals("<XMLSelect search=\"*[Dimensions/Dimension[ @Name='Sales*']]\" />", select("Sales", 2));
        assertEquals("<XMLSelect search=\"*[Dimensions/Dimension[ @Name='*Sales']]\" />", select("Sales", 3));
        assertEquals("<XMLSelect search=\"*[Dimensions/Dimension[]]\" />", select("Sales", 4));
        // the value is escaped for the quoted predicate
        assertEquals("<XMLSelect search=\"*[Dimensions/Dimension[ @Name='R&amp;D &apos;s']]\" />", select("R&D 's", 0));
        // A null value produces an empty string rather than a select.
        assertEquals("", select(null, 0));
    }

    @Test
    public void relationshipAndSetSelect() {
        BaseAssociationFilter filter = new BaseAssociationFilter("Name", 0, "x");
        filter.setSubType("Tree");
        // With ParentTree set, the path step becomes ParentTree/Tree instead of the one derived
        // from the subtype.
        filter.setRelationshipType("ParentTree");
        filter.setSubTypeAttribute("Id");
        assertEquals("<XMLSelect search=\"*[ParentTree/Tree[ @Id='x']]\" />", filter.getXMLSelectString());
        // A select set explicitly is returned as it is, in place of the one built from the fields.
        filter.setXMLSelect("<XMLSelect search=\"Tree\"/>");
        assertEquals("<XMLSelect search=\"Tree\"/>", filter.getXMLSelectString());
    }
}
