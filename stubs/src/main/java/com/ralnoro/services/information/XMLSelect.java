/*
 * Stand-in for the platform services: the XMLSelect search language of the information service, over
 * the file-based metadata repository.
 *
 *   Type[predicate]...              Type may be *; every predicate must hold
 *   predicate: @Attr='value'        equals; a * in the value matches any text
 *              @Attr?'value'        contains, case ignored
 *              Assoc/Type[...]/Assoc/Type...   some object along the association path matches
 *              Assoc                the association is not empty
 *              a and b, a or b, (a)
 *
 * Values may hold the entities of XMLUtil.normalize.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

abstract class XMLSelect
{
    static final int EQUALS = 0;
    static final int CONTAINS = 1;
    static final int STARTS_WITH = 2;
    static final int ENDS_WITH = 3;
    static final int LIKE = 4;

    /** True when the object matches. */
    abstract boolean test(MetadataObject object);

    /** The search of an element <XMLSelect search="..."/>. */
    static XMLSelect parseElement(String element) throws ServiceException
    {
        int start = element.indexOf("search=\"");
        int end = start < 0 ? -1 : element.indexOf('"', start + 8);
        if (end < 0)
        {
            throw new ServiceException("No search in XMLSelect " + element);
        }
        return parseSearch(element.substring(start + 8, end));
    }

    /** A search: a type step with its predicates. */
    static XMLSelect parseSearch(String search) throws ServiceException
    {
        Parser parser = new Parser(search);
        XMLSelect step = parser.step();
        parser.end();
        return step;
    }

    /** A predicate expression, as in the search attribute of a template association. */
    static XMLSelect parseExpression(String expression) throws ServiceException
    {
        Parser parser = new Parser(expression);
        XMLSelect expr = parser.or();
        parser.end();
        return expr;
    }

    /** Compares an attribute of the object with a value. */
    static XMLSelect attribute(final String name, final int operator, final String value)
    {
        return new XMLSelect()
        {
            boolean test(MetadataObject object)
            {
                String actual = object.getAttribute(name);
                if (actual == null || value == null)
                {
                    return false;
                }
                switch (operator)
                {
                    case CONTAINS: return actual.toLowerCase().indexOf(value.toLowerCase()) >= 0;
                    case STARTS_WITH: return actual.startsWith(value);
                    case ENDS_WITH: return actual.endsWith(value);
                    case LIKE: return Pattern.matches(("\\Q" + value + "\\E").replaceAll("\\*", "\\\\E.*\\\\Q"), actual);
                    default: return actual.equals(value);
                }
            }
        };
    }

    /** Objects of the type (any type for * or null) for which every predicate holds. */
    static XMLSelect step(final String type, final List predicates)
    {
        return new XMLSelect()
        {
            boolean test(MetadataObject object)
            {
                if (type != null && !"*".equals(type) && !type.equals(object.getType()))
                {
                    return false;
                }
                for (Iterator it = predicates.iterator(); it.hasNext();)
                {
                    if (!((XMLSelect) it.next()).test(object))
                    {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    private static class Parser
    {
        private final String text;
        private int pos;

        Parser(String text)
        {
            this.text = text;
        }

        XMLSelect step() throws ServiceException
        {
            String type = accept('*') ? "*" : name();
            List predicates = new ArrayList();
            while (accept('['))
            {
                predicates.add(or());
                expect(']');
            }
            return XMLSelect.step(type, predicates);
        }

        XMLSelect or() throws ServiceException
        {
            final List terms = new ArrayList();
            terms.add(and());
            while (keyword("or"))
            {
                terms.add(and());
            }
            return terms.size() == 1 ? (XMLSelect) terms.get(0) : new XMLSelect()
            {
                boolean test(MetadataObject object)
                {
                    for (Iterator it = terms.iterator(); it.hasNext();)
                    {
                        if (((XMLSelect) it.next()).test(object))
                        {
                            return true;
                        }
                    }
                    return false;
                }
            };
        }

        XMLSelect and() throws ServiceException
        {
            List terms = new ArrayList();
            terms.add(unary());
            while (keyword("and"))
            {
                terms.add(unary());
            }
            return terms.size() == 1 ? (XMLSelect) terms.get(0) : XMLSelect.step(null, terms);
        }

        XMLSelect unary() throws ServiceException
        {
            if (accept('('))
            {
                XMLSelect expr = or();
                expect(')');
                return expr;
            }
            if (accept('@'))
            {
                String name = name();
                int operator = accept('?') ? CONTAINS : -1;
                if (operator < 0)
                {
                    expect('=');
                }
                String value = string();
                return attribute(name, operator < 0 && value.indexOf('*') >= 0 ? LIKE : operator < 0 ? EQUALS : operator, value);
            }
            final List associations = new ArrayList();
            final List steps = new ArrayList();
            associations.add(name());
            while (accept('/'))
            {
                steps.add(step());
                if (!accept('/'))
                {
                    break;
                }
                associations.add(name());
            }
            if (associations.size() > steps.size())
            {
                steps.add(XMLSelect.step(null, new ArrayList()));
            }
            return new XMLSelect()
            {
                boolean test(MetadataObject object)
                {
                    return follow(object, 0);
                }

                private boolean follow(MetadataObject object, int index)
                {
                    if (index == associations.size())
                    {
                        return true;
                    }
                    XMLSelect step = (XMLSelect) steps.get(index);
                    for (Iterator it = object.getAssociation((String) associations.get(index)).iterator(); it.hasNext();)
                    {
                        MetadataObject target = (MetadataObject) it.next();
                        if (step.test(target) && follow(target, index + 1))
                        {
                            return true;
                        }
                    }
                    return false;
                }
            };
        }

        private void skipSpace()
        {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            {
                pos++;
            }
        }

        private boolean accept(char c)
        {
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == c)
            {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) throws ServiceException
        {
            if (!accept(c))
            {
                throw error("'" + c + "' expected");
            }
        }

        private boolean keyword(String word)
        {
            skipSpace();
            int end = pos + word.length();
            if (text.regionMatches(true, pos, word, 0, word.length())
                && (end == text.length() || !Character.isLetterOrDigit(text.charAt(end))))
            {
                pos = end;
                return true;
            }
            return false;
        }

        private String name() throws ServiceException
        {
            skipSpace();
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_.-".indexOf(text.charAt(pos)) >= 0))
            {
                pos++;
            }
            if (start == pos)
            {
                throw error("name expected");
            }
            return text.substring(start, pos);
        }

        private String string() throws ServiceException
        {
            skipSpace();
            if (pos >= text.length() || (text.charAt(pos) != '\'' && text.charAt(pos) != '"'))
            {
                throw error("quoted value expected");
            }
            int end = text.indexOf(text.charAt(pos), pos + 1);
            if (end < 0)
            {
                throw error("unterminated value");
            }
            String value = text.substring(pos + 1, end);
            pos = end + 1;
            return value.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"")
                .replaceAll("&apos;", "'").replaceAll("&amp;", "&");
        }

        void end() throws ServiceException
        {
            skipSpace();
            if (pos < text.length())
            {
                throw error("unexpected text");
            }
        }

        private ServiceException error(String message)
        {
            return new ServiceException("XMLSelect " + message + " at " + pos + " in: " + text);
        }
    }
}
