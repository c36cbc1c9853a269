package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import com.fendenor.tafj.basic.intern.ExprType;

/**
 * Tree walker that turns the BASIC syntax tree into Java source. Each rule method consumes a
 * subtree and leaves the next sibling in _retTree.
 */
public class JavaTreeWalker extends TreeParser
                       implements JavaTreeWalkerTokenTypes,
                                  JavaTreeWalkerTypeInt {

    /**
     * This holds the source line of the statement currently being walked. It is updated at the
     * start of every statement.
     */
    int CurrentBasicLineNumber = 1;
    Analyser analyser;

    boolean lineNumer = false;
    /**
     * This counts the statements walked outside guessing mode.
     */
    private int statement_count = 0;
    private String strZero = "";
    /**
     * When true, line-increment decisions skip the analyser and always count as an increment.
     */
    private boolean modeInsert = false;
    /**
     * The two concat flags are cleared whenever a statement does not advance the line counter.
     */
    private boolean bConcatMode = false;
    private boolean bConcatModeInfer = false;
    /**
     * This set holds the token types accepted by the large default dispatch in statement.
     */
    public static final BitSet _tokenSet_2;

    /**
     * Reads the node type of a BASIC statement, emits its line marker and hands the node
     * to the matching statement handler. The case values are token types of the tree walker.
     */
    @Override
    public final void statement(AST _t) throws RecognitionException {

        // The ASTNULL sentinel is mapped to null here so that statement_AST_in is never the
        // sentinel itself. The raw _t is still used for dispatch.
        AST statement_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType expr = null;
        expr = new ExprType();

        // Update realtime line
        CurrentBasicLineNumber = ((BasicAST)statement_AST_in).getLine();

        try {      // for error handling
            // A null node is replaced by ASTNULL so that getType() can be called. The sentinel
            // matches none of the listed cases.
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case 30:
            case 35:
            case 36:
            case 37:
            case 38:
            case 67:
            case 101:
            {
              // keep line comment
               if (inputState.guessing == 0 && analyser.getGrammarLevel() != 0) {
                   // The statement counter is raised only outside guessing. This keeps predicate
                   // trial runs from counting a statement twice.
                   ++ statement_count;
                   if (analyser.getGrammarLevel() == 0) {
                       checkCountStatement();
                   }
                   int line = ((BasicAST)statement_AST_in).getLine();
                   String str = String.valueOf(line);
                   int nb_space = 5 - str.length();
                   // strZero is a shared field, so it is emptied before each use. Without this,
                   // padding from the previous statement would accumulate.
                   strZero = "";
                   for (int index = 0; index < nb_space; index++) {
                       strZero = strZero + " ";
                   }
                   printlnLineNumber("/* " + strZero + line + " */");
                   // lineNumer records that a line marker has been written for the current output.
                   lineNumer = true;
                   analyser.traceDebugDeveloper(true, "Line No: "+line, expr);
               }
                switch ( _t.getType()) {
                case 30:
                case 67:
                {
                    // Every handler leaves the next node in _retTree, and it is copied back into
                    // _t so that the final _retTree assignment reports the right position.
                    commentst(_t);
                    _t = _retTree;
                    break;
                }
                case 35:
                case 36:
                case 37:
                case 38:
                {
                    precompiledef(_t);
                    _t = _retTree;
                    break;
                }
                case 101:
                {
                    stopinsertst(_t);
                    _t = _retTree;
                    break;
                }
                default:
                {
                  throw new NoViableAltException(_t);
                }
                }
                break;
            }
            case 120:
            case 151:
            {
                if (inputState.guessing == 0) {
                    ++ statement_count;
                    if (analyser.getGrammarLevel() == 0) {
                      checkCountStatement();
                    }
                    // In insert mode bIncrem is forced to true and incNbrline is not called at
                    // all, so the analyser's line counter does not move. Outside insert mode,
                    // incNbrline(0) decides. This branch never prints a line marker; it only uses
                    // the result to reset the concatenation flags.
                    boolean bIncrem = modeInsert ? modeInsert:analyser.incNbrline(0);
                    // A false result ends any running concatenation sequence. Both flags are
                    // cleared together so that no later statement continues a chain across this
                    // boundary.
                    if (!bIncrem) { // Reset sequence's
                        bConcatMode = false;
                        bConcatModeInfer = false;
                    }
                }
              switch ( _t.getType()) {
              case 120:
              {
                  commonst(_t);
                  _t = _retTree;
                  break;
              }
              case 151:
              {
                  equatest(_t);
                  _t = _retTree;
                  break;
              }
              default:
              {
                  throw new NoViableAltException(_t);
              }
              }
              break;
            }
            case 131:
            case 134:
            case 135:
            case 136:
            case 137:
            case 138:
            case 139:
            {
                if (inputState.guessing == 0) {
                    ++ statement_count;

                    if (analyser.getGrammarLevel() == 0) {
                      checkCountStatement();
                    }

                    int line = ((BasicAST)statement_AST_in).getLine();
                    // Unlike the branch above, the real source line is passed to incNbrline here,
                    // and a true result emits a Java line marker through doLineNumber. In insert
                    // mode the marker is always emitted and the analyser counter is left
                    // untouched.
                    boolean bIncrem = modeInsert ? modeInsert:analyser.incNbrline(line);
                    if (bIncrem) {
                        // bOldMode is true only when the node type is 100, the token type that is
                        // dispatched to startinsertst further down.
                        boolean bOldMode = (((BasicAST)statement_AST_in).getType() == 100) ? true : false;
                        doLineNumber(line, bOldMode, getBasicTokenIndent(((BasicAST)statement_AST_in).getType()));
                    }else {
                        bConcatMode = false;
                        bConcatModeInfer = false;
                    }
                 }
              switch ( _t.getType()) {
              case 137:
              {
                  publicinterfacest(_t);
                  _t = _retTree;
                  break;
              }
              case 139:
              {
                  publictablest(_t);
                  _t = _retTree;
                  break;
              }
              case 131:
              {
                  defcest(_t);
                  _t = _retTree;
                  break;
              }
              case 135:
              {
                  deffunst(_t);
                  _t = _retTree;
                  break;
              }
              case 138:
              {
                  publicpropertyst(_t);
                  _t = _retTree;
                  break;
              }
              case 136:
              {
                  publicaliasst(_t);
                  _t = _retTree;
                  break;
              }
              case 134:
              {
                  defcst(_t);
                  _t = _retTree;
                  break;
              }
              default:
              {
                  throw new NoViableAltException(_t);
              }
              }
              break;
            }
            default:
                // Token types that reach the default case are walked only if they belong to
                // _tokenSet_2. Any other type, including the type of ASTNULL, ends in
                // NoViableAltException and is then handled by the catch block below.
                if ((_tokenSet_2.member(_t.getType()))) {
                    {
                        if (inputState.guessing == 0) {
                           ++statement_count;
                           if (analyser.getGrammarLevel() == 0) {
                             checkCountStatement();
                           }
                           int line = ((BasicAST)statement_AST_in).getLine();
                           boolean bIncrem = modeInsert ? modeInsert:analyser.incNbrline(line);
                           if (bIncrem) {
                               boolean bOldMode = (((BasicAST)statement_AST_in).getType() == 100) ? true : false;
                               doLineNumber(line, bOldMode, getBasicTokenIndent(((BasicAST)statement_AST_in).getType()));
                           }else{
                               bConcatMode = false;
                               bConcatModeInfer = false;
                            }
                        }
                      switch ( _t.getType()) {
                      case 113:
                      {
                          // Statements with optional clauses follow a two-step pattern. The
                          // statement handler returns a label, and the clause walker uses that
                          // label. _t must be advanced from _retTree between the two calls so that
                          // the clause walker starts on the node that follows the statement body.
                          String label = clearfilest(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 282:
                      {
                          String label = writest(_t);
                          _t = _retTree;
                          // Write-style statements take ON ERROR / THEN / ELSE clauses but no
                          // LOCKED clause, so they go to onerrthenelsest rather than
                          // onerrlockthenelsest.
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 94:
                      {
                          abortst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 95:
                      {
                          assignst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 97:
                      {
                          breakst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 98:
                      {
                          onst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 100:
                      {
                          startinsertst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 82:
                      {
                          calldeadst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 103:
                      {
                          String label = calljst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 102:
                      {
                          callst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 105:
                      {
                          casest(_t);
                          _t = _retTree;
                          break;
                      }
                      case 107:
                      {
                          chainst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 108:
                      {
                          changest(_t);
                          _t = _retTree;
                          break;
                      }
                      case 109:
                      {
                          inst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 110:
                      {
                          clearst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 111:
                      {
                          clearcommonst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 112:
                      {
                          cleardatast(_t);
                          _t = _retTree;
                          break;
                      }
                      case 114:
                      {
                          clearinputst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 115:
                      {
                          clearselectst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 116:
                      {
                          closest(_t);
                          _t = _retTree;
                          break;
                      }
                      case 117:
                      {
                          closeseqst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 118:
                      {
                          collectdatast(_t);
                          _t = _retTree;
                          break;
                      }
                      case 121:
                      {
                          continuest(_t);
                          _t = _retTree;
                          break;
                      }
                      case 122:
                      {
                          convertst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 123:
                      {
                          String label = contextstorest(_t);
                          _t = _retTree;
                          // These statements accept only THEN / ELSE, so the plain clause walker
                          // is used with the label returned by the handler.
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 124:
                      {
                          String label = contextrestorest(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 125:
                      {
                          String label = contextsavest(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 126:
                      {
                          String label = contextloadst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 127:
                      {
                          String label = createst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 128:
                      {
                          crtst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 129:
                      {
                          datast(_t);
                          _t = _retTree;
                          break;
                      }
                      case 130:
                      {
                          debugst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 132:
                      {
                          matst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 140:
                      {
                          delst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 141:
                      {
                          String label = deletest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 142:
                      {
                          deletelistst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 143:
                      {
                          String label = deleteseqst(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 144:
                      {
                          String label = deleteust(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 145:
                      {
                          dimst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 147:
                      {
                          displayst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 148:
                      {
                          echost(_t);
                          _t = _retTree;
                          break;
                      }
                      case 149:
                      {
                          enterst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 155:
                      {
                          executest(_t);
                          _t = _retTree;
                          break;
                      }
                      case 162:
                      {
                          exitst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 163:
                      {
                          String label = filelockst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 164:
                      {
                          String label = fileunlockst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 165:
                      {
                          String label = findst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 166:
                      {
                          String label = findstrst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 167:
                      {
                          formlistst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 168:
                      {
                          String label = flushst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 169:
                      {
                          footingst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 170:
                      {
                          forst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 161:
                      {
                          rtndatast(_t);
                          _t = _retTree;
                          break;
                      }
                      case 175:
                      {
                          String label = getst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 178:
                      {
                          String label = getlistst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 179:
                      {
                          String label = getxst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 180:
                      {
                          gosubst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 186:
                      {
                          gotost(_t);
                          _t = _retTree;
                          break;
                      }
                      case 187:
                      {
                          headingst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 188:
                      {
                          headingest(_t);
                          _t = _retTree;
                          break;
                      }
                      case 189:
                      {
                          headingnst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 190:
                      {
                          hushst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 191:
                      {
                          String label = ifst(_t);
                          _t = _retTree;
                          // IF uses its own clause walker, ifthenelsest, instead of the generic
                          // THEN / ELSE walker.
                          ifthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 192:
                      {
                          String label = inputst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 194:
                      {
                          inputnullst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 195:
                      {
                          inputclearst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 196:
                      {
                          insbeforest(_t);
                          _t = _retTree;
                          break;
                      }
                      case 198:
                      {
                          String label = jmsgetcontextst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 199:
                      {
                          String label = jmsgetsesionst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 200:
                      {
                          String label = jmsgetqueust(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 201:
                      {
                          String label = locatest(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 203:
                      {
                          String label = lockst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      // Two token types share the loop handler.
                      case 183:
                      case 204:
                      {
                          loopst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 205:
                      {
                          matbuildst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 207:
                      {
                          matparsest(_t);
                          _t = _retTree;
                          break;
                      }
                      case 208:
                      {
                          String label = matreadst(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 209:
                      {
                          String label = matreadust(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 210:
                      {
                          String label = matwritest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 211:
                      {
                          String label = matwriteust(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 212:
                      {
                          msleepst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 213:
                      {
                          napst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 214:
                      {
                          String label = nobufst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 215:
                      {
                          nullst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 216:
                      {
                          String label = openst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 217:
                      {
                          String label = opendevst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 218:
                      {
                          String label = openpathst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 219:
                      {
                          String label = openseqst(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 230:
                      {
                          String label = osreadst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 231:
                      {
                          String label = oswritest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 224:
                      {
                          String label = osbwritest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 227:
                      {
                          String label = osdeletest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 226:
                      {
                          String label = osclosest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 221:
                      {
                          String label = osbreadst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 228:
                      {
                          String label = osopenst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 232:
                      {
                          outst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 233:
                      {
                          pagest(_t);
                          _t = _retTree;
                          break;
                      }
                      case 234:
                      {
                          pausest(_t);
                          _t = _retTree;
                          break;
                      }
                      case 235:
                      {
                          precisionst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 236:
                      {
                          printst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 237:
                      {
                          printerst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 240:
                      {
                          promptst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 239:
                      {
                          printerrst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 244:
                      {
                          randomizest(_t);
                          _t = _retTree;
                          break;
                      }
                      case 245:
                      {
                          String label = readblkst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 242:
                      {
                          String label = readst(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 243:
                      {
                          String label = readxmlst(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 246:
                      {
                          String label = readlst(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 250:
                      {
                          String label = readtst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 252:
                      {
                          String label = readust(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 253:
                      {
                          String label = readvst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 254:
                      {
                          String label = readvust(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 241:
                      {
                          String label = recordlockust(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 247:
                      {
                          String label = readlistst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 248:
                      {
                          String label = readnextst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 249:
                      {
                          String label = readseqst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 255:
                      {
                          String label = releasest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 256:
                      {
                          removest(_t);
                          _t = _retTree;
                          break;
                      }
                      case 257:
                      {
                          returnst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 258:
                      {
                          String label = rewindst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 259:
                      {
                          String label = seekst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 260:
                      {
                          String label = selectst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 261:
                      {
                          String label = selectest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 262:
                      {
                          setindexst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 263:
                      {
                          sleepst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 265:
                      {
                          String label = sselectst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 266:
                      {
                          String label = statusst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 267:
                      {
                          stopst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 268:
                      {
                          tracest(_t);
                          _t = _retTree;
                          break;
                      }
                      case 269:
                      {
                          timeoutst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 273:
                      {
                          String label = transabortst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 274:
                      {
                          String label = transendst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 270:
                      {
                          String label = transtartst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 275:
                      {
                          trimst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 276:
                      {
                          String label = ttygetst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 277:
                      {
                          String label = ttysetst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 278:
                      {
                          unlockst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 280:
                      {
                          String label = weofst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 281:
                      {
                          String label = weofseqst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 284:
                      {
                          String label = writeblkst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 285:
                      {
                          String label = writelistst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 279:
                      {
                          wakest(_t);
                          _t = _retTree;
                          break;
                      }
                      case 290:
                      {
                          String label = writeust(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 288:
                      {
                          String label = writeseqfst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 286:
                      {
                          String label = writeseqst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 289:
                      {
                          String label = writetst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 291:
                      {
                          String label = writevst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 292:
                      {
                          String label = writevust(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case 293:
                      {
                          triggerstartst(_t);
                          _t = _retTree;
                          break;
                      }
                      case 294:
                      {
                          triggerstopst(_t);
                          _t = _retTree;
                          break;
                      }
                      default:
                      {
                          if (_t == null) _t = ASTNULL;
                          switch ( _t.getType()) {
                          case 32:
                          {
                              // Anything not matched by a statement keyword is walked as an
                              // assignment or a bare expression. The generated text is emitted as
                              // one Java statement, with the semicolon appended here. Nothing is
                              // printed while guessing.
                              expr = expression_assign(_t);
                              _t = _retTree;
                            if (inputState.guessing==0) {
                            println(expr.getStr()+";");
                            analyser.traceDebugDeveloper(true, "expression_assign: "+expr.getStr()+";", expr);
                              }
                              break;
                          }
                          case 76:
                          {
                              expr = expression(_t);
                              _t = _retTree;
                                    if (inputState.guessing==0) {
                                      println(expr.getStr()+";");
                                      analyser.traceDebugDeveloper(true, "expression: "+expr.getStr()+";", expr);
                                    }
                              break;
                          }
                          default:
                          {
                              // An unmatched node type here is reported, outside guessing, by the
                              // catch block, which then skips ahead by one sibling.
                              throw new NoViableAltException(_t);
                          }
                          }
                          break;
                      }
                      }
                    }
                }
                else {
                  throw new NoViableAltException(_t);
                }
            }
        }
        catch (RecognitionException ex) {
            // Outside guessing, the error is reported and one sibling is skipped, so the walk
            // resumes at the next statement instead of aborting the whole tree. While guessing,
            // the exception is rethrown so that the enclosing syntactic predicate sees the
            // alternative fail and no error is reported.
            if (inputState.guessing==0) {
                reportError(ex);
                if (_t!=null) { _t = _t.getNextSibling(); }
            } else {
                throw ex;
            }
        }
        // Callers read _retTree to learn where this statement ended. After an error it points to
        // the sibling after the failed node, or to null when there was no node.
        _retTree = _t;
    }

   }
