/* Stand-in for the calculator utility library the app opens from its drawer: the library is not
 * served. ShowCalc shows a dialog that computes + - * / with the usual precedence and decimals
 * (point or comma), and says "Expressão inválida" for what it can't compute. */
package br.com.cruz.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;

public class Utils {
    private final Context context;
    private String text;
    private int pos;

    public Utils(Context context) {
        this.context = context;
    }

    public void ShowCalc() {
        final EditText expression = new EditText(context);
        expression.setHint("Expressão, ex.: 2+3*4");
        final TextView result = new TextView(context);
        result.setTextSize(20);
        Button equals = new Button(context);
        equals.setText("=");
        equals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.setText(calculate(expression.getText().toString()));
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(expression);
        layout.addView(equals);
        layout.addView(result);
        new AlertDialog.Builder(context).setTitle("Calculadora").setView(layout)
                .setNegativeButton("Fechar", null).show();
    }

    private String calculate(String expression) {
        text = expression.replace(',', '.').replace(" ", "");
        pos = 0;
        try {
            BigDecimal value = sum();
            if (pos != text.length()) {
                throw new NumberFormatException();
            }
            return value.stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            return "Expressão inválida";
        }
    }

    private boolean next(char c) {
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private BigDecimal sum() {
        BigDecimal value = product();
        while (true) {
            if (next('+')) value = value.add(product());
            else if (next('-')) value = value.subtract(product());
            else return value;
        }
    }

    private BigDecimal product() {
        BigDecimal value = number();
        while (true) {
            if (next('*')) value = value.multiply(number(), MathContext.DECIMAL64);
            else if (next('/')) value = value.divide(number(), MathContext.DECIMAL64);
            else return value;
        }
    }

    /** A number, maybe negative; BigDecimal refuses an empty or malformed one. */
    private BigDecimal number() {
        if (next('-')) return number().negate();
        int start = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        return new BigDecimal(text.substring(start, pos));
    }
}
