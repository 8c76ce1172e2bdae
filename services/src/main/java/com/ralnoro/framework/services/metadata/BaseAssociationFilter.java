package com.ralnoro.framework.services.metadata;

import com.ralnoro.services.information.Filter;
import com.ralnoro.services.util.XMLUtil;

/**
 * Class used for searching for associations. super = name, subtype =
 * ParentType, relationshipType = Dimensions
 */
public class BaseAssociationFilter extends Filter {

	/**
	 * An empty string, not null, marks these as unset. An empty relationshipType makes
	 * getXMLSelectString derive one from subType.
	 */
	String subType = "";
	String relationshipType = "";

	String subTypeAttribute = "";
	/**
	 * When this is non-null, it replaces the generated select entirely.
	 */
	String XMLSelect = null;
	int subTypeOperator = 0;
	private static final long serialVersionUID = 1;

	public BaseAssociationFilter(){
		super();
	}

 
	public BaseAssociationFilter(String name, int operator, String value){
		super(name,operator,value);

	}

	/**
	 * Sets the subtype.  Use the setRelationshipType()
	 * if the default of <subtype>s is wrong.
	 */
	public void setSubType(String subtype) {
		this.subType = subtype;
	}

	/**
	 * If the name of relationship isn't an added 's' to the subtype, then
	 * use this method to set it.
	 */
	public void setRelationshipType(String rtype) {
		this.relationshipType = rtype;
	}

	public void setSubTypeAttribute(String attrib) {
		this.subTypeAttribute = attrib;
	}

	/**
	 * 0 = equals, 1 = '?' match, 2 = starts with, 3 = ends with
	 */
	public void setSubTypeOperator(int oper) {
		this.subTypeOperator = oper;
	}

	/**
	 * set an xml select to use during method
	 */
	public void setXMLSelect(String xmlSelect) {
		this.XMLSelect = xmlSelect;
	}

	/**
	 * if an xmlselect string is set, just return it, otherwise build one
	 * from the relationship, subtype and subtype attribute
	 */
	public String getXMLSelectString() {
		String name = this.getName();
		StringBuffer buffer = new StringBuffer();

		if (null != this.XMLSelect) {
			buffer.append(this.XMLSelect);
		} else {
		    StringBuffer subTypeClause = new StringBuffer();

			if ("".equals(this.relationshipType)) {
				// The derived value is stored back, so a later setSubType does not re-derive it.
				// For example, subType "Dimension" gives "Dimensions".
				this.relationshipType = this.subType + "s";
			}

			// subTypeAttribute starts as "", so this clause is built unless the attribute is set
			// to null. An operator outside 0 to 3 leaves the clause empty.
			if (null != this.subTypeAttribute) {
				switch (this.subTypeOperator) {
				case 0:
					// For example, attribute "Name" and filter name "Sales" give " @Name='Sales'".
					subTypeClause.append(" @").append(this.subTypeAttribute).append("='").append(XMLUtil.normalize(name)).append("'");
					break;
				case 1:
					subTypeClause.append(" @").append(this.subTypeAttribute).append("?'").append(XMLUtil.normalize(name)).append("'");
					break;
				case 2:
					subTypeClause.append(" @").append(this.subTypeAttribute).append("='").append(XMLUtil.normalize(name)).append("*'");
					break;
				case 3:
					subTypeClause.append(" @").append(this.subTypeAttribute).append("='*").append(XMLUtil.normalize(name)).append("'");
				}
			}

			// With no filter name, nothing is appended and the result is "".
			if (null != name) {
				// For example, "Dimensions", "Dimension", "Name", operator 2 and "Sales" give
				// <XMLSelect search="*[Dimensions/Dimension[ @Name='Sales*']]" />.
				buffer.append("<XMLSelect search=\"*[").
						append(this.relationshipType).append("/").
						append(this.subType).append("[").
						append(subTypeClause.toString()).append("]]\" />");

			}
		}
		return buffer.toString();
	}


	/**
	 * This only delegates and adds nothing beyond the superclass.
	 */
	@Override
	public String getLdapString() {
		return super.getLdapString();
	}

}
