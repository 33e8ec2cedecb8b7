/*
 * Compiles MoLang-style text into trees of lambdas that are evaluated later against a time value.
 * parse looks the source string up in a shared concurrent cache. On a miss it runs a fresh
 * recursive-descent Parser, in which each grammar level calls the next tighter one and wraps its
 * operands in a closure. The result is built once and can then be evaluated many times without
 * reparsing. Values are floats, comparisons and logic yield 1 or 0, and any nonzero value counts
 * as true. Query names are resolved on every evaluation through SAEMoLangRegistry, while anim and
 * life time read the time argument.
 */
package net.pritafen.animator.molang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A lightweight MoLang math expression evaluator.
 */
public class SAEMoLang {
    /**
     * Keyed by the exact source text, so strings that differ only in whitespace or case are parsed
     * and stored separately; entries are never removed.
     */
    private static final Map<String, IExpression> CACHE = new ConcurrentHashMap<>();

    public interface IExpression {
        /**
         * The shown caller passes the animation time in seconds, which is ticks divided by 20.
         */
        float eval(float time);
    }

    public static IExpression parse(String str) {
        // computeIfAbsent gives concurrent callers of the same string one shared expression; a new
        // Parser is made per miss because it carries its own cursor state.
        return CACHE.computeIfAbsent(str, s -> new Parser(s).parse());
    }

    private static class Parser {
        private final String str;
        /**
         * pos starts at -1 so the first nextChar lands on index 0; ch becomes -1 at the end of
         * input, which matches no token test and so ends every loop.
         */
        private int pos = -1, ch;

        public Parser(String str) {
            this.str = str;
        }

        private void nextChar() {
            ch = (++pos < str.length()) ? str.charAt(pos) : -1;
        }

        private void skipWhitespace() {
            while (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r') nextChar();
        }

        /**
         * Skips whitespace first, then consumes the character only on a match, leaving the cursor
         * untouched otherwise.
         */
        private boolean eat(int charToEat) {
            skipWhitespace();
            if (ch == charToEat) {
                nextChar();
                return true;
            }
            return false;
        }

        private boolean eat2(int char1, int char2) {
            skipWhitespace();
            // Peeks at the following character without consuming it, so a lone '|', '&', '=' or
            // '!' is left in place and the calling level simply returns.
            if (ch == char1 && pos + 1 < str.length() && str.charAt(pos + 1) == char2) {
                nextChar();
                nextChar();
                return true;
            }
            return false;
        }

        public IExpression parse() {
            // Primes ch before any level inspects it.
            nextChar();
            // Parsing stops at the first character no level accepts; anything after it is ignored.
            return parseTernary();
        }

        private IExpression parseTernary() {
            IExpression x = parseLogical();
            skipWhitespace();
            // The branches recurse into parseTernary, so chains group to the right: a ? b : c ? d
            // : e is a ? b : (c ? d : e).
            if (eat('?')) {
                IExpression trueExpr = parseTernary();
                eat(':');
                IExpression falseExpr = parseTernary();
                // Only the chosen branch is evaluated on each call.
                return time -> (x.eval(time) != 0) ? trueExpr.eval(time) : falseExpr.eval(time);
            }
            return x;
        }

        /**
         * && binds tighter than ||, as in C, and each groups left to right, so a || b && c means a
         * || (b && c).
         */
        private IExpression parseLogical() {
            IExpression x = parseAnd();
            for (;;) {
                if (eat2('|', '|')) {
                    IExpression a = x, b = parseAnd();
                    // Yields 1 or 0 rather than an operand's value; b is not evaluated when a is
                    // nonzero.
                    x = time -> (a.eval(time) == 0 && b.eval(time) == 0) ? 0 : 1;
                } else return x;
            }
        }

        private IExpression parseAnd() {
            IExpression x = parseEquality();
            for (;;) {
                if (eat2('&', '&')) {
                    IExpression a = x, b = parseEquality();
                    // b is not evaluated when a is 0.
                    x = time -> (a.eval(time) != 0 && b.eval(time) != 0) ? 1 : 0;
                } else return x;
            }
        }

        private IExpression parseEquality() {
            IExpression x = parseRelational();
            for (;;) {
                if (eat2('=', '=')) {
                    IExpression a = x, b = parseRelational();
                    // Compares floats exactly, with no tolerance.
                    x = time -> (a.eval(time) == b.eval(time)) ? 1 : 0;
                } else if (eat2('!', '=')) {
                    IExpression a = x, b = parseRelational();
                    x = time -> (a.eval(time) != b.eval(time)) ? 1 : 0;
                } else return x;
            }
        }

        private IExpression parseRelational() {
            IExpression x = parseExpression();
            for (;;) {
                // Two-character operators are tried before '<' and '>'; otherwise "a <= b" would
                // consume '<' and hand "= b" to parseExpression, where '=' parses as 0.
                if (eat2('<', '=')) {
                    IExpression a = x, b = parseExpression();
                    x = time -> (a.eval(time) <= b.eval(time)) ? 1 : 0;
                } else if (eat2('>', '=')) {
                    IExpression a = x, b = parseExpression();
                    x = time -> (a.eval(time) >= b.eval(time)) ? 1 : 0;
                } else if (eat('<')) {
                    IExpression a = x, b = parseExpression();
                    x = time -> (a.eval(time) < b.eval(time)) ? 1 : 0;
                } else if (eat('>')) {
                    IExpression a = x, b = parseExpression();
                    x = time -> (a.eval(time) > b.eval(time)) ? 1 : 0;
                } else return x;
            }
        }

        private IExpression parseExpression() {
            IExpression x = parseTerm();
            for (;;) {
                skipWhitespace();
                if (eat('+')) {
                    IExpression a = x, b = parseTerm();
                    // The loop groups to the left: 5 - 2 - 1 builds (5 - 2) - 1 = 2.
                    x = time -> a.eval(time) + b.eval(time);
                } else if (eat('-')) {
                    IExpression a = x, b = parseTerm();
                    x = time -> a.eval(time) - b.eval(time);
                } else return x;
            }
        }

        private IExpression parseTerm() {
            IExpression x = parseFactor();
            for (;;) {
                skipWhitespace();
                if (eat('*')) {
                    IExpression a = x, b = parseFactor();
                    x = time -> a.eval(time) * b.eval(time);
                } else if (eat('/')) {
                    IExpression a = x, b = parseFactor();
                    // Float division, so dividing by zero gives infinity or NaN instead of
                    // throwing.
                    x = time -> a.eval(time) / b.eval(time);
                } else return x;
            }
        }

        private IExpression parseFactor() {
            skipWhitespace();
            // Unary operators recurse into parseFactor, so they bind tighter than any binary
            // operator: -2 * 3 is (-2) * 3, and --x equals x.
            if (eat('+')) {
                return parseFactor();
            } else if (eat('-')) {
                IExpression a = parseFactor();
                return time -> -a.eval(time);
            } else if (eat('!')) {
                IExpression a = parseFactor();
                // Logical not: 0 becomes 1, and every other value becomes 0.
                return time -> (a.eval(time) == 0) ? 1 : 0;
            }

            // Anything unrecognised, such as a stray ')', yields 0 without consuming input.
            IExpression x = time -> 0;
            // Whitespace has already been skipped, so this marks the first character of the token.
            int startPos = this.pos;
            if (eat('(')) {
                x = parseTernary();
                eat(')');
            } else if ((ch >= '0' && ch <= '9') || ch == '.') {
                while ((ch >= '0' && ch <= '9') || ch == '.') nextChar();
                try {
                    // Digits and dots are collected together, so text such as "1.2.3" fails
                    // Float.parseFloat and the catch leaves x at 0.
                    float v = Float.parseFloat(str.substring(startPos, this.pos));
                    // The number is parsed once here and captured as a constant.
                    x = time -> v;
                } catch (Exception ignored) {}
            } else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '_') {
                while ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '_' || ch == '.' || (ch >= '0' && ch <= '9')) nextChar();
                // Identifiers may contain dots and digits, so "math.sin" is one token; lowercasing
                // makes "Math.Sin" match too.
                String func = str.substring(startPos, this.pos).toLowerCase();

                if (eat('(')) {
                    // Up to three comma-separated arguments are read; any that are absent evaluate
                    // to 0.
                    IExpression a = parseTernary();
                    IExpression b = eat(',') ? parseTernary() : time -> 0.0f;
                    IExpression c = eat(',') ? parseTernary() : time -> 0.0f;
                    eat(')');

                    switch (func) {
                        case "math.sin":
                            // Trigonometry takes degrees, so math.sin(90) is 1.
                            x = time -> (float) Math.sin(a.eval(time) * Math.PI / 180.0);
                            break;
                        case "math.cos":
                            x = time -> (float) Math.cos(a.eval(time) * Math.PI / 180.0);
                            break;
                        case "math.tan":
                            x = time -> (float) Math.tan(a.eval(time) * Math.PI / 180.0);
                            break;
                        case "math.asin":
                            // Inverse trigonometry returns degrees, so math.asin(1) is 90.
                            x = time -> (float) (Math.asin(a.eval(time)) * 180.0 / Math.PI);
                            break;
                        case "math.acos":
                            x = time -> (float) (Math.acos(a.eval(time)) * 180.0 / Math.PI);
                            break;
                        case "math.atan":
                            x = time -> (float) (Math.atan(a.eval(time)) * 180.0 / Math.PI);
                            break;
                        case "math.abs":
                            x = time -> Math.abs(a.eval(time));
                            break;
                        case "math.clamp":
                            // Argument order is value, min, max: math.clamp(15, 0, 10) gives
                            // min(10, 15) = 10, then max(0, 10) = 10.
                            x = time -> Math.max(b.eval(time), Math.min(c.eval(time), a.eval(time)));
                            break;
                        case "math.lerp":
                            // Arguments are start, end, fraction: math.lerp(2, 6, 0.25) = 2 + (6 -
                            // 2) * 0.25 = 3.
                            x = time -> a.eval(time) + ((b.eval(time) - a.eval(time)) * c.eval(time));
                            break;
                        case "math.pow":
                            x = time -> (float) Math.pow(a.eval(time), b.eval(time));
                            break;
                        case "math.sqrt":
                            x = time -> (float) Math.sqrt(a.eval(time));
                            break;
                        case "math.floor":
                            x = time -> (float) Math.floor(a.eval(time));
                            break;
                        case "math.ceil":
                            x = time -> (float) Math.ceil(a.eval(time));
                            break;
                        case "math.round":
                            // Math.round on a float rounds halves up, so 2.5 gives 3 and -2.5
                            // gives -2.
                            x = time -> (float) Math.round(a.eval(time));
                            break;
                        case "math.trunc":
                            // The int cast drops the fraction toward zero: -2.7 gives -2, where
                            // math.floor gives -3.
                            x = time -> (float) (int) a.eval(time);
                            break;
                        case "math.mod":
                            // Java's % keeps the dividend's sign: math.mod(-7, 3) is -1.
                            x = time -> a.eval(time) % b.eval(time);
                            break;
                        case "math.min":
                            x = time -> Math.min(a.eval(time), b.eval(time));
                            break;
                        case "math.max":
                            x = time -> Math.max(a.eval(time), b.eval(time));
                            break;
                        default:
                            // An unknown function name evaluates to 0, although its arguments are
                            // still parsed.
                            x = time -> 0.0f;
                            break;
                    }
                } else {
                    // Names without parentheses are read as variables or constants.
                    if (func.equals("math.pi")) x = time -> (float) Math.PI;
                    else if (func.equals("query.anim_time") || func.equals("q.anim_time")) x = time -> time;
                    else if (func.equals("query.life_time") || func.equals("q.life_time")) x = time -> time;
                    else if (func.startsWith("query.") || func.startsWith("q.")) {
                        // Looked up on every evaluation, so the value follows the player's current
                        // state; the "q." alias is rewritten to "query." to match the registry's
                        // lowercase keys.
                        x = time -> SAEMoLangRegistry.getValue(func.replace("q.", "query."));
                    } else {
                        // Any other name, such as one starting "variable.", evaluates to 0.
                        x = time -> 0.0f;
                    }
                }
            }
            return x;
        }
    }
}
