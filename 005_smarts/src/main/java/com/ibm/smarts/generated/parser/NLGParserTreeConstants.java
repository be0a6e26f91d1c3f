/*
 * Node type ids for the template parse tree, with jjtNodeName giving each id's display name at the
 * same index, e.g. JJTPLURAL is 7 and jjtNodeName[7] is "Plural". NLGRealiserExpression compares
 * node ids with these constants to decide how a node is rendered and which children count as
 * arguments.
 */
package com.ibm.smarts.generated.parser;

public interface NLGParserTreeConstants
{
    public int JJTRESERVED = 0;
    public int JJTSTART = 1;
    public int JJTEXPRESSION = 2;
    public int JJTSEQUENCE = 3;
    public int JJTUNKNOWNSEQUENCE = 4;
    public int JJTMETHODCALL = 5;
    public int JJTESCAPE = 6;
    public int JJTPLURAL = 7;
    public int JJTDETERMINER = 8;
    public int JJTARGS = 9;
    public int JJTARG = 10;
    public int JJTARGUMENT = 11;
    public int JJTCOUNT = 12;
    public int JJTLIST = 13;
    public int JJTPICKRANDOMLY = 14;
    public int JJTNUMBERTOTEXT = 15;
    public int JJTPRETTIFY = 16;
    public int JJTARGUMENTLIST = 17;
    public int JJTLISTARGUMENT = 18;
    public int JJTEXPANDEDARGUMENT = 19;
    public int JJTPLACEHOLDER = 20;
    public int JJTWORD = 21;
    public int JJTHTML = 22;
    public int JJTOPENHTML = 23;
    public int JJTCLOSEHTML = 24;
    public int JJTWHITESPACE = 25;

    /**
     * Position i holds the name for id i, so entries must stay in the same order as the constants
     * above.
     */
    public String[] jjtNodeName = {
        "Reserved",
        "Start",
        "Expression",
        "Sequence",
        "UnknownSequence",
        "MethodCall",
        "Escape",
        "Plural",
        "Determiner",
        "Args",
        "Arg",
        "Argument",
        "Count",
        "List",
        "PickRandomly",
        "NumberToText",
        "Prettify",
        "ArgumentList",
        "ListArgument",
        "ExpandedArgument",
        "PlaceHolder",
        "Word",
        "Html",
        "OpenHtml",
        "CloseHtml",
        "Whitespace",
    };
}
