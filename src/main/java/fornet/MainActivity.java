package fornet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

public class MainActivity extends AppCompatActivity {
    EditText mobileField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        mobileField = findViewById(R.id.mobile);
    }

    // opens Register, Categories or All posts with the typed mobile number
    public void openScreen(View view) {
        Class<?> screen = RegisterActivity.class;
        switch (view.getId()) {
            case R.id.categories:
                screen = CategoryActivity.class;
                break;
            case R.id.all_posts:
                screen = OtherActivity.class;
                break;
        }
        Intent intent = new Intent(this, screen);
        intent.putExtra("mobile", mobileField.getText().toString());
        startActivity(intent);
    }
}
