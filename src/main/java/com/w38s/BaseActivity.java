package com.w38s;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.w38s.utils.AppRouter;

/**
 * The screens' common base. It gives them the activity as a context and the router that knows
 * the API's and the website's addresses.
 */
public class BaseActivity extends AppCompatActivity {

    //////////
    // Variables
    //////////
    protected Context context;
    protected AppRouter appRouter;

    //////////
    // Functions
    //////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appRouter = new AppRouter(this);
    }
}
